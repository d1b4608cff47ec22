/*
 * Reads a compressed archive from a caller's stream, a file name or a byte array, and writes its
 * current member to a file in the output directory; in mode 1 it copies the input bytes unchanged
 * instead. prepare opens the archive, reads a member header through isAvailable and derives
 * unpackedName and outputName. extract then runs prepare, fires begin and end events, hands the
 * stream to extractEntry and moves on to the next member. The opened flag and the archive field
 * are shared by these steps: setArchiveFile and extract clear opened, and prepare returns early
 * while it is set. Bytes written through write are passed on as data events.
 */
package JalneLia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Decompressor extends Coder implements DataSink {

  /**
   * Index of the current member within the archive, reset when a new archive is opened; it is
   * passed to the begin and end events and used in numbered output names.
   */
  private int suffixIndex = 0;
  /**
   * True once prepare has run for the current member; prepare returns early while it is set, and
   * extract, setArchiveFile and openArchive clear it so the next member or source is read afresh.
   */
  private boolean opened = false;
  private CompressedInputStream archive = null;

  /**
   * setOutputDirectory keeps this ending in a separator, so file names can be appended directly.
   */
  protected String outputDir = "";

  private int mode = 0;
  private InputStream inputStream = null;
  private byte[] archiveBytes = null;

  private byte[] buffer = EMPTY_BYTES;

  private boolean suggestCompressedName = false;

  private String fileComment = "";

  private String unpackedName = "";
  private String outputName = "";

  private long decompressedSize = 0;

  /**
   * The listener is replaced only when the responder implements CoderListener; any other object
   * leaves it unchanged.
   */
  public Decompressor(Object oResponder, Object cOwner) {
    super(cOwner);
    if (oResponder instanceof CoderListener) {
      listener = (CoderListener) oResponder;
    }
  }

  @Override
  public void write(byte[] data, int offset, int length) {
    // Bytes pushed through this sink are reported as data events tagged with the archive name and
    // the running byte count.
    fireData(data, offset, length, archiveFile, bytesProcessed);
  }

  public void setUnpackedName(String sFile) throws CoderException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }
    unpackedName = normalizeName(sFile);
  }

  public String getOutputName() {
    return outputName;
  }

  public void setOutputName(String sFileName) throws CoderException {
    // Only state 2 is rejected here, unlike setUnpackedName, which asks isBusy.
    if (state == 2) {
      raiseError(125, "Component is busy.");
    }

    outputName = normalizePath(sFileName);
  }

  public long getFileSize() {
    // After a header has been read this is the length it reports; otherwise it is the size of an
    // existing output file in the output directory, or -1 when there is none.
    if (opened) {
      return archive.getDataLength();
    } else {
      File file = new File(outputDir + getOutputName());
      return (file.exists()) ? file.length() : -1;
    }
  }

  // 0 decodes the archive, 1 copies the input unchanged to the output file
  public void setMode(int mode) {
    // Values other than 0 and 1 are ignored and leave the mode unchanged.
    if (mode == 0 || mode == 1) {
      this.mode = mode;
    }
  }

  private void openArchive() {
    // A stream is created only when none is open, trying the caller's stream first, then the file
    // name, then the byte array; with none of these set the field stays null.
    if (archive == null) {
      try {
        if (archiveStream != null) {
          archive = new CompressedInputStream(archiveStream);
          archive.setCloseSource(closeArchiveStream);
        }
        else if (archiveFile.length() > 0) {
          archive = new CompressedInputStream(new FileInputStream(archiveFile));
        }
        else if (archiveBytes != null && archiveBytes.length > 0) {
          archive = new CompressedInputStream(new ByteArrayInputStream(archiveBytes));
        }
      }
      catch (IOException e) {
        // The partly built stream is closed before the failure is rethrown as a CoderException.
        try {
          if (archive != null){
            archive.close();
          }
        }
        catch (IOException e2) {}
        throw new CoderException(e);
      }
      // A fresh archive starts at member 0 with no header read.
      suffixIndex = 0;
      opened = false;
    }
  }

  public boolean isAvailable() {
    // Open failures are swallowed, so the caller only sees false; a missing or finished archive
    // gives false, and otherwise the result of reading the next header is returned.
    try { openArchive(); } catch (CoderException ce) {}
    return (archive == null || archive.isFinished()) ? false : archive.readHeader();
  }

  @Override
  protected String applyProperty(ConfigItem prop) throws CoderException {
    if (prop.nameIs("writetoprogressevent")) {
      if (prop.isQuery()) return isWriteToProgressEvent() + "";
      else setWriteToProgressEvent(prop.getBooleanValue());
    }
    else if (prop.nameIs("FileComment")) {
      if (prop.isQuery()) return fileComment;
      else fileComment = prop.getStringValue();
    }
    else if (prop.nameIs("FileDecompressedSize") && prop.isQuery()) {
      return getFileSize() + "";
    }
    else if (prop.nameIs("SuggestCompressedName")) {
      if (prop.isQuery()) return suggestCompressedName + "";
      else suggestCompressedName = prop.getBooleanValue();
    }
    else return super.applyProperty(prop);
    // Assignments handled above return an empty string.
    return "";
  }

  @Override
  public void setArchiveFile(String value) throws CoderException {
    super.setArchiveFile(value);
    // Dropping the byte array and closing the open stream makes the next openArchive start from
    // the new source.
    archiveBytes = null;
    opened = false;
    if (archive != null) {
      try {
        archive.close();
      }
      catch (IOException ce) {
        throw new CoderException(ce);
      }
      finally {
        // The field is cleared even when closing fails, so the old stream is not reused.
        archive = null;
      }
    }
  }

  // The archive is read from these bytes when neither a stream nor a file name is set.
  public void setArchiveBytes(byte[] data) throws CoderException {
    // The file name must be cleared before the bytes are stored, because setArchiveFile also
    // discards archiveBytes.
    setArchiveFile("");
    archiveBytes = data;
  }

  public void setOutputDirectory(String outputDir) throws CoderException {
    this.outputDir = normalizePath(outputDir);

    // append the file separator character if the given directory reference
    // does not already end with one
    if (!this.outputDir.equals("") && !endsWithSeparator(this.outputDir)) {
      // For example "out" becomes "out" followed by FILE_SEPARATOR, while "out/" is left as it is.
      this.outputDir += FILE_SEPARATOR;
    }
  }

  protected boolean endsWithSeparator(String outputDir) {
    if (outputDir.length() == 0) return false;
    char last = outputDir.charAt(outputDir.length() - 1);
    // Both separator characters are accepted on every platform.
    return last == '/' || last == '\\';
  }

  public void extract() throws CoderException {
    aborted = false;
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    if (archiveStream == null && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
      raiseError(119, "A valid archive stream or filename must be specified.");
    }

    if (mode == 1) {
      // Mode 1 skips decoding and copies the raw input through decompressToFile.
      decompressToFile();
      return;
    }

    try {
      bytesProcessed = 0;
      bytesTotal = new File(archiveFile).length();

      openArchive();
      // prepare reads the header and derives outputName before the entry is written.
      prepare();

      state = 3;
      boolean cancel[] = {false};
      // A listener may set cancel[0] to skip this member.
      fireBeginFile(suffixIndex, cancel);
      if (cancel[0]) {
        // The member is read and discarded instead of written.
        copyStream(archive, 0);
      }
      else {
        if (!outputDir.equals("")) {
          (new File(outputDir)).mkdirs();
        }

        // outputDir already ends with a separator, so plain concatenation gives the target path;
        // when extractEntry returns false, the member's bytes are drained instead.
        if (!extractEntry(outputDir.length() > 0 ? outputDir + outputName : outputName, unpackedName, archive, archive.getDataLength(), 0, false,
            null)) {
          copyStream(archive, 0);
        }
      }

      // After an abort the trailer is not read and suffixIndex does not advance.
      if (!aborted) {
        archive.readTrailer();
        archive.nextMember();

        // Post-increment: the end event gets the finished member's index, and the next member's
        // names use the following one.
        fireEndFile(suffixIndex++);
        fireProgress(0);
      }

      state = 1;
      // Makes the next prepare read the following member's header.
      opened = false;
    }
    catch (Exception e) {
      try {
        if (archive != null) {
          archive.close();
        }
      }
      catch (Exception e2) {}

      // The archive is closed before the error is handed to handleError.
      handleError(e);
    }
    finally {
      state = 0;
    }
  }

  private void copyStream(InputStream is, int index) throws IOException, CoderException {
    byte inBuf[] = new byte[bufferSize];
    int incount;
    // Reads until the member ends or the work is aborted, discarding the data and reporting the
    // stream position as progress.
    while ( (incount = is.read(inBuf, 0, inBuf.length)) > 0 && !aborted) {
      bytesProcessed = ( (CompressedInputStream) is).getPosition();
      fireProgress(0);
    }
  }

  public void prepare() throws CoderException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    if (archiveStream == null && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
      raiseError(119, "A valid archive filename must be specified.");
    }

    try {
      // Once prepare has succeeded, later calls return without touching the stream.
      if (opened) {
        return;
      }

      // In mode 1 nothing is read and the names come from the archive name: base name "data.Z"
      // gives "data", "data.gz" gives "data.gz.uncompressed", and bytes with no file name give
      // "temp.uncompressed". With no file and no bytes it returns without setting opened.
      if (mode == 1) {
        String outputFilename = "";
        if (archiveFile.equals("")) {
          if (archiveBytes == null || archiveBytes.length <= 0) {
            return;
          }
          outputFilename = "temp.uncompressed";
        }
        else {
          outputFilename = baseName(archiveFile);
          // The match is case-sensitive, so a name ending in ".z" gets the ".uncompressed" suffix.
          if (outputFilename.endsWith(".Z")) {
            outputFilename = outputFilename.substring(0, outputFilename.lastIndexOf(".Z"));
          }
          else outputFilename += ".uncompressed";
        }
        unpackedName = outputFilename;
        outputName = outputFilename;
        opened = true;
        return;
      }

      openArchive();

      if (isAvailable()) {
        // If no header is available the names keep their earlier values, yet opened is still set
        // below.
        archive.applySettings(stateHolder);

        if (StringUtil.isNullOrEmpty(configValue)) {
          // Defaults are applied only when no configuration string is set.
          archive.applyDefaultSettings();
        }

        fileComment = archive.getComment();

        unpackedName = archive.getFileName();

        // A name is suggested only when the header carries none and suggestCompressedName is on.
        if (StringUtil.isNullOrEmpty(unpackedName) && suggestCompressedName) {
          unpackedName = buildZippedName();
        }

        outputName = buildUnzippedName();
        decompressedSize = archive.getDataLength();
      }

      opened = true;
    }
    catch (IOException e) {
      try {
        if (archive != null) {
          archive.close();
        }
      }
      catch (IOException ie) {}
      // Clearing the field lets the next call reopen the source from the start.
      archive = null;
      throw new CoderException(e);
    }
  }

  /**
   * Prefers the chosen output name, then the archive name without a ".gz" suffix in any case, then
   * the archive name plus ".zipped"; for example "data.GZ" gives "data" before baseName is
   * applied.
   */
  private String buildZippedName() {
    String name = archiveFile + ".zipped";

    if (!outputName.equals("")) {
      name = outputName;
    }
    else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
      name = archiveFile.substring(0, archiveFile.length() - 3);
    }

    return baseName(name);
  }

  private String buildUnzippedName() {
    // Uses the header's name when there is one; otherwise for "data.gz" member 0 gives "data" and
    // member 2 gives "data.2", and for "data.bin" member 1 gives "data.bin.1.unzipped".
    String name = archiveFile + "." + suffixIndex + ".unzipped";

    if (!unpackedName.equals("")) {
      name = unpackedName;
    }
    else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
      name = archiveFile.substring(0, archiveFile.length() - 3) + (suffixIndex > 0 ? "." + suffixIndex : "");
    }

    return baseName(name);
  }

  private void decompressToFile() throws CoderException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    if (archiveStream == null && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
      raiseError(119, "A valid archive filename must be specified.");
    }

    // prepare is skipped only when state is 1.
    if (state != 1) {
      prepare();
    }

    InputStream src = null;
    OutputStream dest = null;
    boolean close = true;
    try {
      if (archiveStream != null) {
        src = archiveStream;
        // A caller's stream is closed afterwards only if closeArchiveStream is set; streams opened
        // here are always closed.
        close = closeArchiveStream;
      }
      else if (!archiveFile.equals("")) {
        src = new FileInputStream(archiveFile);
      }
      else {
        src = new ByteArrayInputStream(archiveBytes);
      }
      dest = new FileOutputStream(outputDir + outputName);
    }
    catch (IOException e) {
      // With the source open, it was the output file that failed.
      if (src != null) {
        try {
          if (close) src.close();
        }
        catch (IOException ex) {}
        throw new CoderException(e);
      }
      // No source was opened, so the input itself could not be read.
      throw new CoderException(119, "Archive file " + archiveFile + " was not found.");
    }

    try {
      try {
        bytesTotal = src.available();
      }
      catch (Exception ex) {
        // When available() fails the total is set to 0.
        bytesTotal = 0;
      }
      streamCopier.copy(src, dest, listener, bytesTotal);
    }
    catch (IOException e) {
      throw new CoderException(e);
    }
    finally {
      try {
        if (close && src != null) {
          src.close();
        }
        if (dest != null) {
          dest.close();
        }
      }
      catch (IOException ex) {
        // do not report errors that occur when the streams are closed
      }
    }
  }

  @Override
  protected void closeStream() {
    // The field is cleared even if closing throws.
    if (archive != null) {
      try {
        archive.close();
      }
      catch (Exception e) {
        throw new CoderException(e);
      }
      finally {
        archive = null;
      }
    }
  }

}
