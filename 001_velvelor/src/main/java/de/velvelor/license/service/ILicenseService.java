package de.velvelor.license.service;

import de.velvelor.license.dto.LicenseDto;

/**
 * Service responsible for holding the license.
 */
public interface ILicenseService {

  /**
   * Separates first name, last name, account name and an optional expiration date in the decrypted
   * license text. String.split treats it as a regular expression.
   */
  static final String TOKEN_SEPARATOR = "@@@";

  /**
   * Gets the current license.
   * 
   * @return The license loaded or <code>null</code> if no license was found.
   */
  public LicenseDto getLicense();

  /**
   * Decrypt and parses the given license string.
   * 
   * @param licenseString
   *          The string to parse.
   * 
   * @return The license string as DTO or <code>null</code> if the license
   *         string is not valid.
   */
  public LicenseDto getLicenseFromString(String licenseString);

  /**
   * Removes the currently stored license.
   */
  public void removeLicense();

  /**
   * Saves the given license string in the file specified in the constructor.
   * 
   * @param licenseString
   *          The license string.
   */
  public void saveLicenseString(String licenseString);
}
