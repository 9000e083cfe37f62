/*
 * Checks a remote or local location for newer releases on a background thread, then downloads and
 * unpacks an accepted update into the working directory. initialize must be called before start.
 * start launches a thread that waits 30 seconds and then calls runUpdate, retrying after a pause
 * taken from the preferences while the release information cannot be loaded. runUpdate first
 * probes the next major version's location, then reads release.properties from the current major
 * version's location, compares versions, asks the optional veto callback and downloads. Decisions
 * to skip a version are saved in UpdatePref, and a marker file records which version has already
 * been downloaded.
 */
package de.velvelor.autoupdate;

import de.velvelor.application.AppVersion;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.http.HttpUtils;
import de.velvelor.base.util.XArchiveUtils;
import de.velvelor.base.util.XFileUtils;
import de.velvelor.base.util.XStreamUtils;
import de.velvelor.base.util.XThreadUtils;
import de.velvelor.base.util.XUrlUtils;
import de.velvelor.preference.entity.UpdatePref;
import de.velvelor.preference.service.IPreferenceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Auto updater.
 * */
public class AutoUpdater
{
    /**
     * Thrown when release.properties cannot be read. The update thread treats it as a temporary
     * failure and tries again after the retry sleep.
     */
    public static class CheckForUpdateException extends Exception
    {

        /**
         * Create a CheckForUpdateException.
         * @param message
         * @param cause
         */
        public CheckForUpdateException(String message, Throwable cause)
        {
            super(message, cause);
        }

    }
    /**
     * Wraps any failure that happens after the release properties were loaded. The update thread
     * shows the error and ends without retrying.
     */
    public static class DownloadUpdateException extends Exception
    {

        /**
         * Create a DownloadUpdateException.
         * @param message
         * @param cause
         */
        public DownloadUpdateException(String message, Throwable cause)
        {
            super(message, cause);
        }

    }

    /**
     * Consulted only when a higher major release is found. DONT_UPDATE saves the skipped major
     * number so that later runs do not ask again; OK leads to no further action in this class.
     */
    public interface MajorUpdateCallBack
    {
        enum MUCResult
        {
            DONT_UPDATE, OK
        }

        MUCResult majorUpdateAvailable(String newVersion);
    }

    /**
     * Asked before each download. Only UPDATE_NOW starts the download, DONT_UPDATE saves the
     * version as skipped, and REMIND_ME_LATER saves nothing, so the same version is offered again
     * on a later run.
     */
    public interface VetoCallBack
    {
        enum VetoCallBackResult
        {
            DONT_UPDATE, REMIND_ME_LATER, UPDATE_NOW
        }

        VetoCallBackResult downloadNow(String version);
    }

    /**
     * Holds the keys "archive" (the archive file name, relative to the major version location) and
     * "version". The parsed version is cached after the first call.
     */
    static class ReleaseProperties extends Properties
    {
        static final String FILE_NAME    = "release.properties";
        private AppVersion  version;

        String getArchive()
        {
            return (String) get("archive");
        }

        AppVersion getVersion()
        {
            if (version == null)
            {
                version = new AppVersion(getVersionString());
            }
            return version;
        }

        String getVersionString()
        {
            return (String) get("version");
        }
    }

    /**
     * 30 seconds, waited before the first check after start.
     */
    private static final long   INITAL_DELAY               = 30 * 1000;
    private static final Log    LOG                        = LogFactory.getLog(AutoUpdater.class);
    /**
     * Written after a successful download and holds that version string; getDownloadedVersion
     * reads it so that the same version is not downloaded twice.
     */
    private static final String READY_FOR_UPDATE_FILE_NAME = "ready_for_update.txt";

    private HttpClient              httpClient;
    private boolean                 initialized;
    private AppVersion              localVersion;
    private MajorUpdateCallBack     majorUpdateCallBack;
    private URL                     majorVersionUpdateUrl;
    private UpdatePref              pref;
    private final IPreferenceService preferenceService = ServiceFactory.instance().getPreferenceService();
    private boolean                 stopRequested;
    private Thread                  updateThread;

    private URL                     updateUrl;
    private VetoCallBack            vetoCallBack;
    private File                    workingDir;

    /**
     * Initialize
     *
     * @param aUpdateUrl
     *            The location from where tha redistributable files can be downloaded if a new version is available.
     * @param aWorkingDir
     *            The working directory for the auto updator (to save some temp files).
     * @param aLocalVersion
     *            The current *local* version.
     * @param aHttpClient
     *            The HttpClient to used. Can be an proxy aware client.
     * @param aVcb
     *            The veto call back implementation. If null, updates will be downloaded automatically.
     * @param aMucb
     *            The Major upd call back.
     */
    public void initialize(URL aUpdateUrl, File aWorkingDir, AppVersion aLocalVersion, HttpClient aHttpClient,
                           VetoCallBack aVcb, MajorUpdateCallBack aMucb)
    {
        assert aUpdateUrl != null;
        assert aWorkingDir != null;
        assert aLocalVersion != null;
        assert aHttpClient != null;

        localVersion = aLocalVersion;
        updateUrl = aUpdateUrl;
        // Combines the update URL with the local major number as a string, so a local version 2.x
        // is looked up under the sub-location "2".
        majorVersionUpdateUrl = XUrlUtils.url(aUpdateUrl, String.valueOf(localVersion.getMajor()));
        workingDir = aWorkingDir;
        httpClient = aHttpClient;
        vetoCallBack = aVcb;
        majorUpdateCallBack = aMucb;
        pref = preferenceService.getPreferenes(UpdatePref.class);
        initialized = true;


        LOG.info("AutoUpdater initialized witch updateUrl: " + aUpdateUrl + ", workingDir: " + aWorkingDir + ", localVersion: " + aLocalVersion);
    }

    public synchronized void start()
    {
        assert initialized;
        // The flag is reset before the running check, so calling start while the thread is still
        // alive cancels an earlier stop request.
        stopRequested = false;

        if (isRunning())
        {
            // already started
            return;
        }

        LOG.info("start auto updater");

        updateThread = new Thread("Auto Updater")
        {
            @Override
            public void run()
            {
                XThreadUtils.sleep2(INITAL_DELAY);
                // A stop request is only noticed here and after each retry sleep; a runUpdate call
                // already in progress is not interrupted.
                if (stopRequested)
                {
                    return;
                }

                LOG.info("run auto updater...");

                HttpClientFactory.refreshProxy();
                while (true)
                {
                    try
                    {
                        runUpdate();
                        // A successful run ends the thread, so each start performs one completed
                        // check.
                        break;
                    }
                    catch (CheckForUpdateException e)
                    {
                        long sleepRetry = pref.getAutoUpdateRetrySleep();
                        LOG.info("Unable to reach update server. " + e.getMessage() + ". Will try again in " + sleepRetry + "ms.");
                        XThreadUtils.sleep(sleepRetry);
                        if (stopRequested)
                        {
                            break;
                        }
                    }
                    catch (DownloadUpdateException e)
                    {
                        ErrorUtils.logAndShow(e, Messages.ERROR_DOWNLOADING_UPDATE, majorVersionUpdateUrl);
                        break;
                    }
                }
            }

        };
        updateThread.start();
    }

    public synchronized void stop()
    {
        if (isRunning())
        {
            LOG.info("stop auto updater");
            stopRequested = true;
        }
    }

    void runUpdate() throws CheckForUpdateException, DownloadUpdateException
    {
        checkForMajorUpdates();

        // This call sits outside the try, so its CheckForUpdateException reaches the retry loop in
        // start instead of being turned into a DownloadUpdateException.
        ReleaseProperties releaseProp = getReleaseProperties(majorVersionUpdateUrl);
        try
        {

            AppVersion updateVersion = releaseProp.getVersion();
            if (!updatesAvailable(updateVersion))
            {
                return;
            }

            if (!mustDownloadNow(updateVersion))
            {
                return;
            }

            downloadUpdate(updateVersion, releaseProp.getArchive());
        }
        catch (Exception e)
        {
            throw new DownloadUpdateException("Could not download update", e);
        }

    }

    private void checkForMajorUpdates()
    {
        // For example, a local version 2.x probes location "3", unless 3 was stored as the major
        // version to skip.
        Integer nextMajorVersinon = localVersion.getMajor() + 1;
        ReleaseProperties releaseProp = null;

        if (nextMajorVersinon.equals(pref.getSkipMajorUpdate()))
        {
            return;
        }

        try
        {
            releaseProp = getReleaseProperties(XUrlUtils.url(updateUrl, String.valueOf(nextMajorVersinon)));
        }
        catch (CheckForUpdateException e)
        {
            // no major update available (yet)
        }

        // The remote version must really have a higher major number; a file there that reports 2.x
        // for a local 2.x is ignored.
        if (releaseProp != null && releaseProp.getVersion().getMajor() > localVersion.getMajor())
        {
            if (majorUpdateCallBack == null)
            {
                return;
            }

            MajorUpdateCallBack.MUCResult result = majorUpdateCallBack.majorUpdateAvailable(releaseProp.getVersionString());
            if (result == MajorUpdateCallBack.MUCResult.DONT_UPDATE)
            {
                pref.setSkipMajorUpdate(nextMajorVersinon);
                preferenceService.savePreferences(pref);
            }
        }

    }

    private void downloadUpdate(AppVersion updateVersion, String updateArchive) throws IOException
    {
        // Each version gets its own directory, workingDir/update_<version>, which mkCleanDir has
        // to supply before anything is written.
        File downloadDir = new File(workingDir + File.separator + ("update_" + updateVersion.getVersionString()));
        LOG.debug("create update directory '" + downloadDir + "'");
        if (!XFileUtils.mkCleanDir(downloadDir))
        {
            throw new IOException("Unable to create update directory '" + downloadDir.getAbsolutePath() + "'");
        }

        URL updateUrl = XUrlUtils.url(majorVersionUpdateUrl, updateArchive);
        LOG.debug("download update from '" + updateUrl + "'");
        InputStream is = null;
        File downloadFile = new File(downloadDir.getAbsolutePath() + File.separator + updateArchive);
        LOG.debug("download update to '" + downloadFile + "'");
        FileOutputStream os = new FileOutputStream(downloadFile);
        try
        {
            // A file URL is read directly, without the HTTP client. Any other protocol goes
            // through an HTTP GET whose response must pass assertOKResponseStatus.
            if ("file".equals(updateUrl.getProtocol()))
            {
                is = updateUrl.openStream();
            }
            else
            {
                HttpGet httpget = new HttpGet(updateUrl.toString());
                HttpResponse response = httpClient.execute(httpget);
                is = HttpUtils.assertOKResponseStatus(response, "Can not download update from '" + updateUrl + "'.");
            }
            ReadableByteChannel rbc = Channels.newChannel(is);
            // Copies the whole stream into the file, starting at offset 0.
            os.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            os.close();
        }
        finally
        {
            XStreamUtils.close(is);
            XStreamUtils.close(os);
        }
        // Unpacking happens only after both streams are closed. The archive is then deleted, and
        // the marker file is written last, so it names a version only after that version has been
        // fully unpacked.
        XArchiveUtils.unZip(downloadFile, downloadDir);
        downloadFile.delete();
        XFileUtils.writeString(updateVersion.getVersionString(), new File(workingDir + File.separator + READY_FOR_UPDATE_FILE_NAME));
    }

    private AppVersion getDownloadedVersion()
    {
        File f = new File(workingDir + File.separator + READY_FOR_UPDATE_FILE_NAME);
        if (f.exists())
        {
            try
            {
                String versionString = XFileUtils.fileRead(f);
                // A missing, empty or unreadable marker file all count as nothing downloaded yet;
                // a read error is only logged.
                if (versionString == null || versionString.length() <= 0)
                {
                    return null;
                }
                return new AppVersion(versionString);
            }
            catch (IOException e)
            {

                LOG.error("Unable to read the >ready for update< file '" + f.getAbsolutePath() + "'", e);
            }
        }
        return null;
    }

    private ReleaseProperties getReleaseProperties(URL updateUrl) throws CheckForUpdateException
    {
        // The properties file name is resolved against the given location, for example the major
        // version location "2".
        URL url = XUrlUtils.url(updateUrl, ReleaseProperties.FILE_NAME);
        LOG.debug("get release properties file from '" + url + "'");
        InputStream is = null;
        try
        {
            if ("file".equals(url.getProtocol()))
            {
                is = url.openStream();
            }
            else
            {
                HttpGet httpget = new HttpGet(url.toString());
                HttpResponse response = httpClient.execute(httpget);
                is = HttpUtils.assertOKResponseStatus(response, "Can not load version properties file from '" + url + "'.");
            }
            ReleaseProperties versionProperties = new ReleaseProperties();
            versionProperties.load(is);
            return versionProperties;
        }
        catch (IOException e)
        {
            // Every IOException, including a non-OK HTTP status reported by
            // assertOKResponseStatus, becomes a CheckForUpdateException, which the caller retries.
            throw new CheckForUpdateException("Could not check for updates. " + e.getMessage(), e);
        }
        finally
        {
            XStreamUtils.closeCatched(is);
        }
    }

    private boolean isRunning()
    {
        return updateThread != null && updateThread.isAlive();
    }

    private boolean mustDownloadNow(AppVersion updateVersion)
    {
        // Without a callback, every available update is downloaded without asking.
        if (vetoCallBack == null)
        {
            return true;
        }

        VetoCallBack.VetoCallBackResult vetoResult = vetoCallBack.downloadNow(updateVersion.getVersionString());
        LOG.info("user decided to " + vetoResult);
        if (vetoResult == VetoCallBack.VetoCallBackResult.DONT_UPDATE)
        {
            pref.setSkipUpdate(updateVersion.getVersionString());
            preferenceService.savePreferences(pref);
        }
        return vetoResult == VetoCallBack.VetoCallBackResult.UPDATE_NOW;
    }

    private boolean updatesAvailable(AppVersion updateVersion)
    {
        AppVersion downloadedVersion = getDownloadedVersion();
        boolean skipUpdate = Objects.equals(pref.getSkipUpdate(), updateVersion.getVersionString());

        LOG.info("local version: " + localVersion + ", downloaded version: " + downloadedVersion + ", update version: " + updateVersion + ", skip version: " + pref.getSkipUpdate());
        // All three conditions must hold: the remote version is newer, it is not already
        // downloaded, and it is not the skipped one. For example, local 2.1 with remote 2.3 and a
        // marker file holding 2.3 gives false.
        boolean updatesAvailable = localVersion.compareTo(updateVersion) < 0 && !updateVersion.equals(downloadedVersion) && !skipUpdate;

        if (updatesAvailable)
        {
            LOG.info("new version '" + updateVersion + "' is available for download");
        }

        return updatesAvailable;
    }
}
