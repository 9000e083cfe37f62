package de.velvelor.base.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The XFileUtils class.
 */
public final class XFileUtils {

  /** the default encoding. */
  private static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * gets the basename of a filename
   * 
   * @param filename
   *          the filename
   * @return the basename
   */
  public static String basename(String filename) {
    assert filename != null;

    // Everything from the last dot on is cut. "a.tar.gz" becomes "a.tar", and ".profile" becomes
    // "" because a dot at index 0 still counts.
    int lastDot = filename.lastIndexOf(".");
    return lastDot >= 0 ? filename.substring(0, lastDot) : filename;
  }

  /**
   * copies a file
   * 
   * @param source
   *          the source
   * @param target
   *          the target
   * @throws IOException
   *           if an error occurs
   */
  public static void copy(File source, File target) throws IOException {
    assert source != null;
    assert target != null;

    // An existing target is overwritten. Missing parent directories are not created, and
    // Files.copy then fails.
    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * copies a directory
   * 
   * @param source
   *          the source
   * @param target
   *          the target
   * @throws IOException
   *           if an error occurs
   */
  public static void copyDir(File source, File target) throws IOException {
    assert source != null;
    assert target != null;
    // Files.walk visits a directory before its contents, so each target directory is created
    // before files are copied into it. The source root itself maps onto the target.
    try (Stream<Path> stream = Files.walk(source.toPath())) {
      stream.forEach(sourcePath -> {
        try {
          Path destPath = target.toPath().resolve(source.toPath().relativize(sourcePath));
          Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
          // The lambda cannot throw a checked IOException, so it wraps the error. That
          // RuntimeException passes through the outer catch unchanged.
          throw new RuntimeException("Error while copy '" + source + "' to '" + target + "'", ex);
        }
      });
    } catch (IOException e) {
      throw new RuntimeException("Error while copy '" + source + "' to '" + target + "'", e);
    }
  }

  /**
   * creates a buffered reader from a url
   * 
   * @param url
   *          the url
   * @return the buffered reader
   * @throws IOException
   *           if an error occurs
   */
  public static Reader createReader(URL url) throws IOException {
    return createReader(url, DEFAULT_ENCODING);
  }

  /**
   * creates a buffered reader from a url
   * 
   * @param url
   *          the url
   * @param encoding
   *          the encoding
   * @return the buffered reader
   * @throws IOException
   *           if an error occurs
   */
  public static Reader createReader(URL url, String encoding) throws IOException {
    // The caller owns the returned reader and must close it. Closing it also closes the URL
    // stream.
    Reader reader = new InputStreamReader(url.openStream(), encoding);
    return new BufferedReader(reader);
  }

  /**
   * deletes a directory with its content
   * 
   * @param dir
   *          directory to delete
   * @return true if successfully
   */
  public static boolean delDir(File dir) {
    assert dir != null;
    assert dir.isDirectory();
    // Recursion empties each subdirectory before it is deleted. Results of single file deletes are
    // ignored, and only the final delete of dir decides the return value.
    if (dir.exists()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          delDir(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    return (dir.delete());
  }

  /**
   * gets the extension
   * 
   * @param f
   *          the file
   * @return the extension or null
   */
  public static String extension(File f) {
    assert f != null;
    return extension(f.getName());
  }

  /**
   * gets the extension
   * 
   * @param filename
   *          the filename
   * @return the extension or null
   */
  public static String extension(String filename) {
    assert filename != null;

    int lastDot = filename.lastIndexOf(".");
    // "archive.tar.gz" gives "gz" and "name." gives "". A dot at index 0, as in ".profile", gives
    // null, unlike basename, which strips it.
    return lastDot > 0 ? filename.substring(lastDot + 1) : null;
  }

  /**
   * gets a file from resources
   * 
   * @param path
   *          the file path
   * @return the file
   */
  public static File fileFromResource(String path) {
    URL url = XFileUtils.class.getClassLoader().getResource(path);
    if (url == null) {
      throw new RuntimeException("Unable to find resource '" + path + "'");
    }

    try {
      // This works only for resources lying on the file system. A resource inside a jar has a jar:
      // URI, and File rejects that with an IllegalArgumentException.
      return new File(url.toURI());
    } catch (URISyntaxException e) {
      throw new RuntimeException("Unable to get resource '" + path + "'", e);
    }
  }

  /**
   * reads a file from file system
   * 
   * @param f
   *          the file
   * @return the content of the file
   * @throws FileNotFoundException
   *           if the file is not found
   * @throws IOException
   *           if an error occurs
   */
  public static String fileRead(File f) throws FileNotFoundException, IOException {
    try (InputStream in = new FileInputStream(f)) {
      return fileRead(in);
    }
  }

  /**
   * reads a an input stream
   * 
   * @param in
   *          the input stream
   * @return the content of the stream
   * @throws IOException
   *           if an error occurs
   */
  public static String fileRead(InputStream in) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024]; // adjust if you want
    int lesbareByte = 0;
    // The bytes are decoded only after everything has been collected. A multibyte UTF-8 character
    // split across two 1024-byte reads therefore still decodes correctly.
    while ((lesbareByte = in.read(buffer)) > 0) {
      outputStream.write(buffer, 0, lesbareByte);
    }
    return outputStream.toString(DEFAULT_ENCODING);
  }

  /**
   * reads a file from URL
   * 
   * @param url
   *          the url
   * @return the content of the file
   * @throws IOException
   *           if an error occurs
   */
  public static String fileRead(URL url) throws IOException {
    // The stream is closed in finally, even when reading fails.
    InputStream in = null;
    try {
      in = url.openStream();
      return fileRead(in);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * checks if we have write permissions
   * 
   * @param f
   *          the file
   * @return true if we can write to the file
   */
  public static boolean isWriteable(File f) {
    return Files.isWritable(FileSystems.getDefault().getPath(f.getAbsolutePath()));
  }

  /**
   * deletes a directory if it exists and creates it again empty
   * 
   * @param dir
   *          the directory
   * @return true on success
   */
  public static boolean mkCleanDir(File dir) {
    assert dir != null;

    if (dir.exists()) {
      delDir(dir);
    }
    // This returns false if the old directory could not be fully deleted, because mkdirs reports
    // false for a directory that already exists.
    return dir.mkdirs();
  }

  /**
   * converts a file into a url
   * 
   * @param f
   *          the file
   * @return the url
   */
  public static URL toUrl(File f) {
    try {
      return f.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Unable to convert file '" + f + "' into a URL");
    }
  }

  /**
   * saves a string to a file
   * 
   * @param text
   *          the string
   * @param outputFile
   *          the file
   * @throws IOException
   *           if an error occurs
   */
  public static void writeString(String text, File outputFile) throws IOException {
    try (FileOutputStream out = new FileOutputStream(outputFile)) {
      // Any existing file is truncated, and the text is written as UTF-8.
      out.write(text.getBytes(DEFAULT_ENCODING));
    }
  }

  /**
   * Default constructor
   */
  private XFileUtils() {
    // EMPTY
  }

}
