package classes;

import static org.junit.Assert.*;

import interfaces.PIVReturnCodes;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

public class PivApiWrapperTest implements PIVReturnCodes {
    static final byte[] READER = "\u0081\u000fPIV Stub Reader".getBytes(StandardCharsets.ISO_8859_1);
    static final byte[] PIN = "123456".getBytes();
    PivApiWrapper piv;
    long h;

    void fails(int code, ThrowingRunnable call) {
        PIVAPIException x = assertThrows(PIVAPIException.class, call);
        assertEquals(code, x.getErrorCode());
        assertEquals(piv.getStringErrorCode(code), x.getMessage());
    }

    @Before
    public void connect() throws Exception {
        piv = new PivApiWrapper();
        h = piv.pivConnect(true, READER);
    }

    @After
    public void disconnect() throws Exception {
        piv.pivLogoutOfCardApplication(h);
        piv.pivDisconnect(h);
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        assertFalse(piv.pivMiddlewareVersion().isEmpty());
        fails(PIV_CONNECTION_LOCKED, () -> piv.pivConnect(false, READER));
        fails(PIV_CONNECTION_DESCRIPTION_MALFORMED, () -> piv.pivConnect(false, new byte[] {0x10, 1, 65}));
        piv.pivDisconnect(h);
        fails(PIV_INVALID_CARD_HANDLE, () -> piv.pivDisconnect(h));
        h = piv.pivConnect(false, READER);
    }

    @Test
    public void select() throws Exception {
        byte[] aid = {(byte) 0xA0, 0, 0, 3, 8, 0, 0, 0x10, 0, 1, 0};
        byte[] template = piv.pivSelectCardApplication(h, Arrays.copyOf(aid, 5));
        assertArrayEquals(aid, Arrays.copyOfRange(template, 4, 15));
        fails(PIV_CARD_APPLICATION_NOT_FOUND, () -> piv.pivSelectCardApplication(h, new byte[] {(byte) 0xA0, 0, 0, 3, 9}));
    }

    @Test
    public void loginDataAndLogout() throws Exception {
        fails(PIV_AUTHENTICATION_FAILURE, () -> piv.pivLogIntoCardApplication(h, "654321".getBytes()));
        piv.pivLogIntoCardApplication(h, PIN);
        piv.pivPutData(h, "1.2", new byte[] {1});
        piv.pivPutData(h, "1.2", new byte[] {2, 3});
        assertArrayEquals(new byte[] {2, 3}, piv.pivGetData(h, "1.2"));
        fails(PIV_DATA_OBJECT_NOT_FOUND, () -> piv.pivGetData(h, "1.3"));
        piv.pivLogoutOfCardApplication(h);
        fails(PIV_SECURITY_CONDITIONS_NOT_SATISFIED, () -> piv.pivPutData(h, "1.2", new byte[] {4}));
    }

    @Test
    public void keys() throws Exception {
        piv.pivLogIntoCardApplication(h, PIN);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(piv.pivGenerateKeyPair(h, (byte) 0x9A, (byte) 7));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        byte[] block = new byte[256];
        block[255] = 42;
        byte[] out = piv.pivCrypt(h, (byte) 0x9A, (byte) 7, block);
        assertEquals(new BigInteger(1, block), new BigInteger(1, out).modPow(key.getPublicExponent(), key.getModulus()));
        fails(PIV_INPUT_BYTES_MALFORMED, () -> piv.pivCrypt(h, (byte) 0x9A, (byte) 7, new byte[255]));
    }

    @Test
    public void errorNames() {
        assertEquals("PIV_INVALID_OID", piv.getStringErrorCode(PIV_INVALID_OID));
        assertEquals("Unknown error", piv.getStringErrorCode(0x99));
    }
}
