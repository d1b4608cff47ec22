package JalneLia;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

/**
 * A settings file shared by connections and processes. The file holds the settings text; each
 * section is guarded across processes by a file lock on "<file>.<section>.lock" beside it.
 */
public class SettingsStore
{
    private final Path file;
    private final HashMap<String, FileLock> locks = new HashMap<String, FileLock>();

    public SettingsStore(String location)
    {
        this.file = Paths.get(location).toAbsolutePath();
    }

    // A section can be locked when the folder of the file exists.
    public boolean isLockable(String section)
    {
        // The section is not consulted, so either every section is lockable or none is.
        return Files.isDirectory(file.getParent());
    }

    // The stored text, or null when nothing was stored yet.
    public String read(String section) throws IOException
    {
        // The whole file is the text for every section; read and write ignore the section name.
        return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
    }

    public void write(String section, String text) throws IOException
    {
        // This replaces the whole file and creates it if missing, but its folder must already
        // exist.
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    // Waits up to timeout ms for the section's lock.
    public void acquireLock(String section, int timeout) throws Exception
    {
        // The lock file is created if missing and stays on disk after release.
        FileChannel channel = FileChannel.open(lockFile(section), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        long end = System.currentTimeMillis() + timeout;
        FileLock lock;
        // tryLock returns null while another process holds the lock, and the loop retries every 50
        // ms.
        while ((lock = channel.tryLock()) == null)
        {
            // With a timeout of 0 or less, one attempt is made before failing.
            if (System.currentTimeMillis() >= end)
            {
                channel.close();
                throw ErrorFactory.create("SettingsStore", "Timed out after {0} ms waiting for the lock on {1}.", timeout, lockFile(section));
            }
            Thread.sleep(50);
        }
        locks.put(section, lock);
    }

    public void releaseLock(String section) throws IOException
    {
        // Closing the channel releases the lock, and releasing a section not held does nothing.
        FileLock lock = locks.remove(section);
        if (lock != null)
            lock.channel().close();
    }

    private Path lockFile(String section)
    {
        // The file settings.txt with section "OAuth" uses settings.txt.OAuth.lock in the same
        // folder.
        return Paths.get(file + "." + section + ".lock");
    }
}
