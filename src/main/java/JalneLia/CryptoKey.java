package JalneLia;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A password cipher for stored settings (AES256, AES256PK, AES256PKNEW or PASSWORD): AES-256 in
 * CTR mode with the key derived from the password by PBKDF2 over a random salt. CTR carries no
 * check, so a wrong password gives garbled text, which the caller's sanity check rejects.
 */
public class CryptoKey
{
    // The default password comes from this machine: a digest of the user and host names.
    public static final byte[] defaultPassword = machineDigest();

    private final String algorithm;
    private final char[] password;

    private CryptoKey(String algorithm, char[] password)
    {
        this.algorithm = algorithm;
        this.password = password;
    }

    public static CryptoKey create(String algorithm, String password)
    {
        return new CryptoKey(algorithm, password.toCharArray());
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    // Base64 of the 16-byte salt, the 16-byte IV and the cipher text.
    public String encrypt(String text) throws GeneralSecurityException
    {
        byte[] head = new byte[32];
        new SecureRandom().nextBytes(head);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, head).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(head, 32 + body.length);
        System.arraycopy(body, 0, all, 32, body.length);
        return Base64.getEncoder().encodeToString(all);
    }

    public String decrypt(String text) throws GeneralSecurityException
    {
        byte[] all = Base64.getDecoder().decode(text.trim());
        return new String(cipher(Cipher.DECRYPT_MODE, all).doFinal(all, 32, all.length - 32), StandardCharsets.UTF_8);
    }

    public void dispose()
    {
        Arrays.fill(password, '\0');
    }

    private Cipher cipher(int mode, byte[] head) throws GeneralSecurityException
    {
        PBEKeySpec spec = new PBEKeySpec(password, Arrays.copyOf(head, 16), 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        spec.clearPassword();
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(head, 16, 16));
        Arrays.fill(key, (byte) 0);
        return cipher;
    }

    private static byte[] machineDigest()
    {
        String host;
        try
        {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            host = "";
        }
        try
        {
            return MessageDigest.getInstance("SHA-256").digest((StringUtil.getSystemProperty("user.name", "") + "@" + host).getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
