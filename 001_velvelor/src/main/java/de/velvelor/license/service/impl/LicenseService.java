/*
 * Reads a license from a one-line file, Base64-decodes it, decrypts it with an RSA public key
 * loaded from a classpath resource, and splits the UTF-8 text into a license DTO. getLicense reads
 * the file's first line through getLicenseString and passes it to getLicenseFromString. That
 * method chains rsaDecrypt and createLicenseObject; rsaDecrypt rebuilds the key through
 * getPublicKey on every call. saveLicenseString and removeLicense replace or delete the same file,
 * so the next getLicense sees the change.
 */
package de.velvelor.license.service.impl;

import de.velvelor.base.util.XStringUtils;
import de.velvelor.license.dto.LicenseDto;
import de.velvelor.license.service.ILicenseService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.util.Base64;

public class LicenseService implements ILicenseService {

  private static final Log LOG = LogFactory.getLog(LicenseService.class);

  /**
   * Fixed at construction; every read, write and delete in this class goes through this one file.
   */
  private final File fLicense;

  /**
   * Resolved relative to this class by getResourceAsStream; the resource must hold the modulus on
   * its first line and the exponent on its second, both as decimal integers.
   */
  private String publicKeyResource;

  /**
   * Creates a new instance.
   * 
   * @param licensePath
   *          The path to the license.
   * @param publicKeyRecource
   *          The resource location of the public key used for decrypting the
   *          license.
   */
  public LicenseService(String licensePath, String publicKeyRecource) {
    assert licensePath != null;
    assert publicKeyRecource != null;

    this.fLicense = new File(licensePath);

    this.publicKeyResource = publicKeyRecource;
  }

  @Override
  public LicenseDto getLicense() {
    if (!this.fLicense.exists()) {
      return null;
    }
    String licenseString = this.getLicenseString();

    // An empty first line is never decoded and simply yields null.
    if (XStringUtils.isNotEmpty(licenseString)) {
      return this.getLicenseFromString(licenseString);
    }
    return null;
  }

  @Override
  public LicenseDto getLicenseFromString(String licenseString) {
    assert licenseString != null;

    // Any failure in decoding, key loading, decryption or parsing is logged at debug level and
    // turned into null, so callers cannot tell the causes apart. This includes runtime errors such
    // as malformed Base64 or fewer than three tokens.
    try {
      // The MIME decoder ignores line breaks and characters outside the Base64 alphabet, so a
      // wrapped license string decodes the same as an unwrapped one.
      byte[] licenseDataRaw = Base64.getMimeDecoder().decode(licenseString);

      byte[] licenseData = this.rsaDecrypt(licenseDataRaw);

      LicenseDto license = this.createLicenseObject(licenseData);
      if (license != null) {
        return license;
      }
    } catch (Exception e) {
      LOG.debug("Error while checking license string!", e);
    }
    return null;
  }

  @Override
  public void removeLicense() {
    if (this.fLicense.exists()) {
      this.fLicense.delete();
    }
  }

  @Override
  public void saveLicenseString(String licenseString) {
    assert licenseString != null;

    // The license is written followed by a line separator, and getLicenseString reads back only
    // that first line.
    if (this.fLicense.exists()) {
      this.fLicense.delete();
    }
    try {
      this.fLicense.createNewFile();
      FileWriter outFile = new FileWriter(this.fLicense);
      PrintWriter out = new PrintWriter(outFile);
      out.println(licenseString);
      out.close();
    } catch (IOException e) {
      throw new RuntimeException("Error writing license to file '" + this.fLicense + "'!", e);
    }
  }

  private LicenseDto createLicenseObject(byte[] licenseData)
      throws UnsupportedEncodingException, ParseException {
    LicenseDto license = new LicenseDto();

    String licenseAsString = new String(licenseData, "UTF-8");
    LOG.debug("license decoded: " + licenseAsString);

    // The separator has no regex metacharacters, so it splits literally. Trailing empty tokens are
    // dropped by split, so "a@@@b@@@c@@@" gives three tokens and no date. Five or more tokens also
    // leave the date unset.
    String[] tokens = licenseAsString.split(TOKEN_SEPARATOR);

    license.setFirstName(tokens[0]);
    license.setLastName(tokens[1]);
    license.setAccountName(tokens[2]);

    if (tokens.length == 4) {
      // For example, "Max@@@Muster@@@acc@@@31.12.2030" gives four tokens, and the date parses to
      // 31 December 2030. The parser is lenient by default, so a day such as 32.01.2030 rolls over
      // instead of failing; text that does not match the pattern throws ParseException.
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
      license.setExpirationDate(sdf.parse(tokens[3]));
    }

    return license;
  }

  private String getLicenseString() {
    if (!this.fLicense.exists()) {
      return null;
    }
    String licenseString = null;
    try {
      FileReader inFile = new FileReader(this.fLicense);
      BufferedReader br = new BufferedReader(inFile);
      // Only the first line is read; for an empty file this is null.
      licenseString = br.readLine();
      inFile.close();

    } catch (IOException e) {
      throw new RuntimeException("Error reading license from '" + this.fLicense + "'!", e);
    }

    return licenseString;
  }

  /**
   * A missing resource, a missing line or a non-numeric line ends up as a RuntimeException, which
   * getLicenseFromString catches.
   */
  private PublicKey getPublicKey() {
    try {
      try (InputStreamReader r = new InputStreamReader(
          LicenseService.class.getResourceAsStream(publicKeyResource))) {
        try (BufferedReader br = new BufferedReader(r)) {
          BigInteger modulus = new BigInteger(br.readLine());
          BigInteger exponent = new BigInteger(br.readLine());
          RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);

          KeyFactory fact = KeyFactory.getInstance("RSA");
          PublicKey pubKey = fact.generatePublic(keySpec);

          return pubKey;
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("Spurious serialisation error", e);
    }
  }

  private byte[] rsaDecrypt(byte[] data)
      throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
    // The provider must be registered before "BC" is requested below. Security.addProvider returns
    // -1 and changes nothing when the provider is already installed, so repeated calls do not
    // stack copies.
    Security.addProvider(new BouncyCastleProvider());

    PublicKey pubKey = this.getPublicKey();

    // OAEP with SHA-1 and MGF1 padding from the BC provider. The whole decoded payload goes
    // through one doFinal, so it must not exceed one RSA block of the key's size.
    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING", "BC");
    cipher.init(Cipher.DECRYPT_MODE, pubKey);

    return cipher.doFinal(data);
  }
}
