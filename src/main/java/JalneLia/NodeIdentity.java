package JalneLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Identifies this machine: a name-based UUID of its network interfaces' hardware addresses, or of
 * its host name when no interface has one.
 */
final class NodeIdentity
{
    private NodeIdentity()
    {
    }

    static String getNodeId()
    {
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        try
        {
            // Addresses are appended in the order the interfaces are listed, so adding or removing
            // an adapter changes the id.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] address = ni.getHardwareAddress();
                if (address != null)
                    source.writeBytes(address);
            }
            if (source.size() == 0)
                source.writeBytes(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new CoderException(e);
        }
        // nameUUIDFromBytes gives an MD5-based version 3 UUID, which is always the same for the
        // same bytes.
        return UUID.nameUUIDFromBytes(source.toByteArray()).toString();
    }
}
