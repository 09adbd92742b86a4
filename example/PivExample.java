/*
 * Connects to a PIV card through the wrapper, logs in with a PIN, stores and reads back a data
 * object, then generates a key pair in slot 9A and runs one block through it before logging out
 * and disconnecting. The arguments are the reader name, PIN and text, and any wrapper error prints
 * its code and message and exits with status 1.
 */
import classes.*;
import java.nio.charset.StandardCharsets;

public class PivExample {
    public static void main(String[] args) {
        try {
            PivApiWrapper piv = new PivApiWrapper();
            System.out.println(piv.pivMiddlewareVersion());
            // The reader description is tag 0x81, a one-byte length, then the name, so a
            // 15-character name gives length byte 0x0F.
            String oid = "2.16.840.1.101.3.7.2.48.1", description = "\u0081" + (char) args[0].length() + args[0];
            long card = piv.pivConnect(false, description.getBytes(StandardCharsets.ISO_8859_1));
            piv.pivLogIntoCardApplication(card, args[1].getBytes());
            System.out.println("connected, logged in");
            byte[] text = args[2].getBytes(), block = new byte[256];
            piv.pivPutData(card, oid, text);
            System.out.println("stored: " + new String(piv.pivGetData(card, oid)));
            piv.pivGenerateKeyPair(card, (byte) 0x9A, (byte) 7);
            // Right-aligns the text in a zero-filled 256-byte block, the exact block size the
            // crypt call takes for algorithm 7.
            System.arraycopy(text, 0, block, 256 - text.length, text.length);
            System.out.println("key pair in 9A, crypt: " + piv.pivCrypt(card, (byte) 0x9A, (byte) 7, block).length + " bytes");
            piv.pivLogoutOfCardApplication(card);
            piv.pivDisconnect(card);
            System.out.println("logged out, disconnected");
        } catch (PIVAPIException x) {
            System.out.println(x.getErrorCode() + " " + x.getMessage());
            System.exit(1);
        }
    }
}
