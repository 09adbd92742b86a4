/* Stand-in for the aiPIV middleware's JNI library (aijnipiv) and the one PIV card
   in its one reader, "PIV Stub Reader", whose PIN is 123456.
   Failures throw the codes of interfaces.PIVReturnCodes. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define F(type, name) JNIEXPORT type JNICALL Java_classes_PivApiWrapper_##name
static const char READER[] = "PIV Stub Reader", PIN[] = "123456", REFS[] = "\x9A\x9C\x9D\x9E";
static const unsigned char AID[11] = {0xA0, 0, 0, 3, 8, 0, 0, 0x10, 0, 1, 0};
static jlong handles[8], last;
static int logged[8], exclusive, sizes[16];
static char *oids[16];
static jbyte *objects[16], algs[4];
static EVP_PKEY *keys[4];

static int fail(JNIEnv *e, jobject s, int code) {
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, s), "getStringErrorCode", "(I)Ljava/lang/String;");
    jobject message = (*e)->CallObjectMethod(e, s, m, code);
    jclass c = (*e)->FindClass(e, "classes/PIVAPIException");
    (*e)->Throw(e, (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(ILjava/lang/String;)V"), code, message));
    return -1;
}

static jbyteArray bytes(JNIEnv *e, const void *b, int n) {
    jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, b);
    return a;
}

static int conn(JNIEnv *e, jobject s, jlong h) {
    for (int i = 0; i < 8; i++)
        if (h && handles[i] == h) return i;
    return fail(e, s, 0x5);
}

static int login(JNIEnv *e, jobject s, jlong h) {
    int i = conn(e, s, h);
    return i < 0 || logged[i] ? i : fail(e, s, 0xB);
}

static int key(JNIEnv *e, jobject s, jlong h, jbyte r) {
    const char *p = memchr(REFS, r, 4);
    return login(e, s, h) < 0 ? -1 : p ? p - REFS : fail(e, s, 0xD);
}

static int find(JNIEnv *e, jobject s, jstring oid, int add) {
    const char *o = (*e)->GetStringUTFChars(e, oid, NULL);
    int i, k = 16;
    for (i = 0; o[i]; i++)
        if (o[i] == '.' ? !i || !o[i + 1] || o[i + 1] == '.' : o[i] < '0' || o[i] > '9') break;
    if (!i || o[i]) k = fail(e, s, 0x9);
    for (i = 0; k == 16 && i < 16; i++)
        if (oids[i] && !strcmp(oids[i], o)) k = i;
    for (i = 0; add && k == 16 && i < 16; i++)
        if (!oids[i]) oids[k = i] = strdup(o);
    (*e)->ReleaseStringUTFChars(e, oid, o);
    return k < 16 ? k : fail(e, s, add ? 0x10 : 0xA);
}

F(jstring, pivMiddlewareVersion)(JNIEnv *e, jobject s) {
    return (*e)->NewStringUTF(e, "aijnipiv stand-in 1.0");
}

F(jlong, pivConnect)(JNIEnv *e, jobject s, jboolean mutex, jbyteArray d) {
    int n = (*e)->GetArrayLength(e, d), i, k = -1, open = 0;
    unsigned char b[257] = {0};
    if (n <= 257) (*e)->GetByteArrayRegion(e, d, 0, n, (jbyte *)b);
    if (n < 2 || n > 257 || b[0] != 0x81 || b[1] != n - 2) return fail(e, s, 0x1);
    if (n != sizeof READER + 1 || memcmp(b + 2, READER, n - 2)) return fail(e, s, 0x2);
    for (i = 0; i < 8; i++)
        if (handles[i]) open++;
        else if (k < 0) k = i;
    if (exclusive || (mutex && open)) return fail(e, s, 0x3);
    if (k < 0) return fail(e, s, 0x2);
    exclusive = mutex;
    logged[k] = 0;
    return handles[k] = ++last;
}

F(void, pivDisconnect)(JNIEnv *e, jobject s, jlong h) {
    int i = conn(e, s, h);
    if (i >= 0) handles[i] = exclusive = 0;
}

F(jbyteArray, pivSelectCardApplication)(JNIEnv *e, jobject s, jlong h, jbyteArray a) {
    unsigned char t[15] = {0x61, 0x0D, 0x4F, 0x0B};
    int n = (*e)->GetArrayLength(e, a);
    if (conn(e, s, h) < 0) return NULL;
    if (n <= 11) (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)t + 4);
    if (n < 5 || n > 11 || memcmp(t + 4, AID, n)) return fail(e, s, 0x6), NULL;
    memcpy(t + 4, AID, 11);
    return bytes(e, t, 15);
}

F(void, pivLogIntoCardApplication)(JNIEnv *e, jobject s, jlong h, jbyteArray p) {
    char b[9] = {0};
    int n = (*e)->GetArrayLength(e, p), i = conn(e, s, h), k = 0;
    if (i < 0) return;
    if (n <= 8) (*e)->GetByteArrayRegion(e, p, 0, n, (jbyte *)b);
    while (b[k] >= '0' && b[k] <= '9') k++;
    if (n < 6 || k < n) fail(e, s, 0x7);
    else if (strcmp(b, PIN)) fail(e, s, 0x8);
    else logged[i] = 1;
}

F(void, pivLogoutOfCardApplication)(JNIEnv *e, jobject s, jlong h) {
    int i = conn(e, s, h);
    if (i >= 0) logged[i] = 0;
}

F(jbyteArray, pivGetData)(JNIEnv *e, jobject s, jlong h, jstring oid) {
    int k = conn(e, s, h) < 0 ? -1 : find(e, s, oid, 0);
    return k < 0 ? NULL : bytes(e, objects[k], sizes[k]);
}

F(void, pivPutData)(JNIEnv *e, jobject s, jlong h, jstring oid, jbyteArray d) {
    int k = login(e, s, h) < 0 ? -1 : find(e, s, oid, 1), n = (*e)->GetArrayLength(e, d);
    if (k < 0) return;
    objects[k] = realloc(objects[k], n + 1);
    sizes[k] = n;
    (*e)->GetByteArrayRegion(e, d, 0, n, objects[k]);
}

F(jbyteArray, pivGenerateKeyPair)(JNIEnv *e, jobject s, jlong h, jbyte r, jbyte alg) {
    unsigned char der[300], *end = der;
    int k = key(e, s, h, r);
    if (k < 0) return NULL;
    if (alg != 6 && alg != 7) return fail(e, s, 0x13), NULL;
    EVP_PKEY_free(keys[k]);
    keys[k] = EVP_RSA_gen(alg == 6 ? 1024 : 2048);
    algs[k] = alg;
    return bytes(e, der, i2d_PUBKEY(keys[k], &end));
}

F(jbyteArray, pivCrypt)(JNIEnv *e, jobject s, jlong h, jbyte r, jbyte alg, jbyteArray in) {
    unsigned char b[256], out[256];
    int k = key(e, s, h, r), n = (*e)->GetArrayLength(e, in), ok;
    size_t m;
    if (k < 0) return NULL;
    if (!keys[k] || algs[k] != alg) return fail(e, s, 0xD), NULL;
    if (n != (m = EVP_PKEY_get_size(keys[k]))) return fail(e, s, 0xF), NULL;
    (*e)->GetByteArrayRegion(e, in, 0, n, (jbyte *)b);
    EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(keys[k], NULL);
    ok = EVP_PKEY_decrypt_init(c) > 0 && EVP_PKEY_CTX_set_rsa_padding(c, RSA_NO_PADDING) > 0
        && EVP_PKEY_decrypt(c, out, &m, b, n) > 0;
    EVP_PKEY_CTX_free(c);
    return ok ? bytes(e, out, m) : (fail(e, s, 0xF), NULL);
}
