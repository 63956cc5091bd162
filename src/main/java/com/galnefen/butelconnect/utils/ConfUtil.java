/*
 * Loads settings from a properties asset into static fields, using a built-in default for any key
 * that is missing or empty, and appends call detail records as pipe-separated lines to
 * date-stamped log files. writeToFile drives the flow: once per process it fills a queue with the
 * names of files already in the log directory, then each time a new day's file is created it
 * queues that name and, once the queue has reached the configured maximum, deletes the file at the
 * head. Every write and helper re-reads the configuration through getConf, so the static fields
 * and the shared Properties object are refreshed on each call. The two ACD checks test a number
 * against prefixes taken from either the asset setting or a stored preference.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galnefen.butelconnect.bean.CDRbean;
import com.galnefen.butelconnect.bean.Confbean;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ClassName: ConfUtil <br/>
 * 
 * CDR日志文件管理类， 负责单台保存的log条数和总文件个数的管理<br/>
 * 
 */
public class ConfUtil {
    /**
     * Holds the two string codes used for the isSameLife setting; the default in
     * ASSERT_CONF_SAME_LIFE is the "1" code.
     */
    public static final class LifeKey {
        /**
         * "SMAE_LIFE_WITH_HOST" = 1，指代，socket连接断开后，再连接httpserv，则httppolling的连接生命周期和socket连接同步<br/>
         * 同样, "NOSMAE_LIFE_WITH_HOST" = 0，指代，socket连接断开后，不管httpp连接怎么样(validTime时间内)，均不影响 httppolling<br/>
         * 
         */
        /**
         * 指代，socket连接断开后，再连接httpserv，则httppolling的连接生命周期和socket连接同步<br/>
         * 
         */
        public static String smae_life_with_host = "1";
        /**
         * 指代，socket连接断开后，不管httpp连接怎么样(validTime时间内)，均不影响 httppolling<br/>
         * 
         */
        public static String nosmae_life_with_host = "0";
    }

    /**
     * Fallback values used by initConfig when the asset lacks a key or has it empty; the ACD
     * fallback is a single prefix.
     */
    private static final String ASSERT_CONF_ACD_NIMBER = "800";
    /**
     * Asset read with Properties.load, so it holds key=value lines.
     */
    private static final String ASSERT_CONF_NAME = "galnefenConnect.cfg";
    private static final String ASSERT_CONF_NPS_ADDR = "http://203.0.113.10/nps2";

    private static final String ASSERT_DEVICE_TYPE = "2";

    /**
     * 保存最大文件总数
     * 
     */
    private static final String ASSERT_CONF_CDR_MAX_KEEP_INDEX = "10";
    /**
     * 默认是否与socket连接同生命周期<br/>
     * 
     */
    private static final String ASSERT_CONF_SAME_LIFE = LifeKey.smae_life_with_host;
    /**
     * 默认cdr日志文件路径
     * 
     */
    private static final String CDR_FILE = getFileName();

    /**
     * Filled by initConfig; they are null before the first successful load and keep their previous
     * values when a later load fails or the context is null.
     */
    private static String _cdrConf;
    private static String _maxIndex;
    private static String _isSameLife;
    private static String _acdNo;
    private static String _npsAddr;
    private static String _deviceType;

    /**
     * Last context passed to initConfig.
     */
    private static Context context;
    /**
     * Name of the current day's log file, set by getLogFileName and again by writeToFile.
     */
    public static String strFileName = null;
    /**
     * True when writeToFile has just created today's file, which is what triggers the rollback
     * step; false when the file already existed.
     */
    public static boolean isrol = false;

    /**
     * Log file names with the first-queued at the head; isFileRollback removes from the head once
     * the count reaches maxIndex.
     */
    private static LinkedBlockingQueue<String> fileQueue = new LinkedBlockingQueue<String>();
    /**
     * Reloaded on every initConfig; Properties.load adds to the existing entries without clearing
     * them, so keys from earlier loads remain.
     */
    static Properties prop = new Properties();
    /**
     * Set after initFileQueue so that the directory scan runs at most once per process.
     */
    private static boolean isInitRecordQuene = false;
    public static CDRbean cdrbean;

    /**
     * 获取配置对象
     */
    public static Confbean getConf(Context callerContext) {
        // Reloads the asset on every call; if loading is skipped or fails, the Confbean is built
        // from whatever the fields already held, possibly nulls.
        initConfig(callerContext);
        return new Confbean(_cdrConf, _maxIndex, _isSameLife, _acdNo,_npsAddr,_deviceType);
    }

    /**
     * Gives an empty string when no SD card path is available; otherwise a fixed subfolder and
     * file name under the SD root.
     */
    private static String getFileName() {
        String sdCardPath = CommonUtil.getSDPath();
        if (TextUtils.isEmpty(sdCardPath)) {
            return "";
        }
        return sdCardPath + File.separator + "butelconnect" + File.separator + "butelconn.record";
    }

    /**
     * 初始化配置文件
     * 
     * @param callerContext
     */
    private static void initConfig(Context callerContext) {
        // A null context leaves every field unchanged.
        if (callerContext == null || callerContext.equals("")) {
            LogUtil.d("---initCDR error:context null");
            return;
        }
        context = callerContext;
        // try-with-resources closes the asset stream; on IOException the earlier values stay in
        // place.
        try (InputStream in = context.getAssets().open(ASSERT_CONF_NAME)) {
            prop.load(in);
        } catch (IOException e) {
            LogUtil.e("---prop error:load",e);
            return;
        }
        // Each value comes from the asset only when the key is present and non-empty, otherwise
        // from the matching default; for example, a missing maxIndex yields "10".
        _cdrConf = (prop.containsKey("cdrConf") && !prop.getProperty("cdrConf").equals("")
                && prop.getProperty("cdrConf") != null ? prop.getProperty("cdrConf") : CDR_FILE);
        _maxIndex = (prop.containsKey("maxIndex") && !prop.getProperty("maxIndex").equals("")
                && prop.getProperty("maxIndex") != null ? prop.getProperty("maxIndex") : ASSERT_CONF_CDR_MAX_KEEP_INDEX);
        _isSameLife = (prop.containsKey("isSameLife") && !prop.getProperty("isSameLife").equals("")
                && prop.getProperty("isSameLife") != null ? prop.getProperty("isSameLife") : ASSERT_CONF_SAME_LIFE);
        _acdNo = (prop.containsKey("acdNo") && !prop.getProperty("acdNo").equals("")
                && prop.getProperty("acdNo") != null ? prop.getProperty("acdNo") : ASSERT_CONF_ACD_NIMBER);
        _npsAddr = (prop.containsKey("npsAddr") && !prop.getProperty("npsAddr").equals("")
                && prop.getProperty("npsAddr") != null ? prop.getProperty("npsAddr") : ASSERT_CONF_NPS_ADDR);
        _deviceType = (prop.containsKey("deviceType") && !prop.getProperty("deviceType").equals("")
                && prop.getProperty("deviceType") != null ? prop.getProperty("deviceType") : ASSERT_DEVICE_TYPE);
    }

    /**
     * 写入cdr日志<br/>
     * 
     * @param cdrbean
     * 
     */
    public static void writeToFile(CDRbean cdrbean) {
        // Nothing is written unless external storage is mounted; the record is dropped with only a
        // debug log.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.d("error no sd");
        } else {
            // Seeds the queue from files already on disk before the first write, so those files
            // count toward maxIndex.
            if (!isInitRecordQuene) {
                initFileQueue();
                isInitRecordQuene = true;
            }
            Confbean confbean = ConfUtil.getConf(ConnectManager.getContext());
            String confstring = confbean.getCdrConf();
            String content = CDRFormat(cdrbean);
            File logFile = null;
            BufferedWriter output = null;
            try {
                // getPath keeps everything through the last '/', so cdrConf needs at least one;
                // mkdir creates only the last directory level.
                File logDir = new File(getPath(confstring));
                if (!logDir.exists()) {
                    logDir.mkdir();
                }

                // The name carries the current date, so a new file starts each day, for example
                // a.<yyyy-MM-dd>.record for a cdrConf ending in a.record.
                strFileName = getLogFileName();
                logFile = new File(getPath(confstring) + strFileName);
                // Creating a new file is what marks a new day and brings the rollback step into
                // play.
                if (!logFile.exists()) {
                    logFile.createNewFile();
                    isrol = true;
                } else {
                    System.out.println("current witefile  exists");
                    isrol = false;
                }

                if (isrol) {
                    isFileRollback(strFileName);
                    LogUtil.d("isFileRollback parse:" + strFileName);
                }
                // Append mode keeps earlier records; each record is preceded by a carriage return
                // rather than followed by a line end.
                FileOutputStream fOut = new FileOutputStream(logFile, true);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                output = new BufferedWriter(osw);
                output.write("\r");
                output.write(content);

                LogUtil.d("---write content:::" + content);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedWriter also closes the wrapped writer and file stream.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Format
     * 
     * @param content
     * @return
     */
    private static String CDRFormat(CDRbean content) {
        // Joins the eight record fields with '|' in a fixed order; a null field becomes the text
        // "null".
        return content.getSrcNube() + "|" + content.getDestNube() + "|" + content.getConnStart() + "|"
                + content.getConnEnd() + "|" + content.getConnLength() + "|" + content.getCallType() + "|"
                + content.getCallDirection() + "|" + content.getDisconnReason();
    }

    /**
     * Tests the number against acdNo from the asset, which is one prefix or several separated by
     * ';'; with the default "800", "8001234" counts as ACD.
     */
    public static boolean isACD(String reId) {
        boolean result = true;
        Confbean confbean = ConfUtil.getConf(ConnectManager.getContext());
        String acdCustom = confbean.getAcdNo().trim();
        /**对于配置的acdNo,支持通过分号”;”分开的多种接线号码前缀的格式。只要配置项中的前缀均认为是客服号码*/
        if (acdCustom.contains(";")) {
            // Returns true on the first prefix the number starts with; for example, "800;95"
            // accepts "9512" and rejects "7000".
            String arrACD[] = acdCustom.split(";");
            for (int i = 0; i < arrACD.length; i++) {
                if (reId.startsWith(arrACD[i]) || reId.equals(arrACD[i])) {
                    return result;
                }
            }
            return false;
        } else if (reId.startsWith(acdCustom) || reId.equals(acdCustom)) {
            return result;
        }

        result = false;
        return result;
    }

    /**
     * Same prefix test as isACD, but the prefixes come from the ACD_PRE preference and are
     * separated by '#'; an empty or unset preference means no number is ACD.
     */
    public static boolean isACDfromNPS(String reId) {
      boolean result = true;
      String acdCustom = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.ACD_PRE, "").trim();
      LogUtil.d("获得返回acd前缀   acdCustom : " + acdCustom);
      LogUtil.d("nube : " + reId);
      if(acdCustom == null || acdCustom.equals("")){
          return false;
      }
      /**对于返回的acd前缀,支持通过”#”分开的多种接线号码前缀的格式。只要配置项中的前缀均认为是客服号码*/
      if (acdCustom.contains("#")) {
          String arrACD[] = acdCustom.split("#");
          for (int i = 0; i < arrACD.length; i++) {
              if (reId.startsWith(arrACD[i]) || reId.equals(arrACD[i])) {
                  return result;
              }
          }
          return false;
      } else if (reId.startsWith(acdCustom) || reId.equals(acdCustom)) {
          return result;
      }

      result = false;
      return result;
  }
    
    /**
     * 判断log文件是否回滚
     * 
     * @param fileName
     *            获得cdr日志文件名称并放入存储日志文件名的队列里，超过回滚值删除第一个队列里面的文件
     * 
     */
    private static void isFileRollback(String fileName) throws InterruptedException {
        // Called by writeToFile only when it has just created a file, and also reads the
        // configuration again.
        Confbean confbean = ConfUtil.getConf(ConnectManager.getContext());
        String confstring = confbean.getCdrConf();
        String maxIndex = confbean.getMaxIndex();

        // Below the limit, a name not yet queued is added, and a name already queued changes
        // nothing; at or above the limit, the head file is taken from the queue and deleted, then
        // the new name is queued, so with maxIndex 10 and ten queued names the count stays at ten.
        if (!(fileQueue.size() >= toInt(maxIndex)) && !fileQueue.contains(fileName)) {
            fileQueue.put(fileName);
            LogUtil.d("fileQueue <put" + fileName + " size:" + fileQueue.size());
        } else if (fileQueue.size() >= toInt(maxIndex)) {
            String queueString = fileQueue.poll();
            File delFile = new File(getPath(confstring) + queueString);
            delFile.delete();
            fileQueue.put(fileName);
            LogUtil.d("fileQueue >= put" + fileName + " size:" + fileQueue.size());
        }
    }

    /**
     * get current time's log file name, e.g. butelconn.yyyy-MM-dd.record
     * 
     * @return strfilename
     */
    private static String getLogFileName() {
        // Splits cdrConf at the last '/' and the last '.', then puts the date between base name
        // and extension, for example /x/log.record gives log.<yyyy-MM-dd>.record; the result is
        // also stored in strFileName.
        Confbean confbean = ConfUtil.getConf(ConnectManager.getContext());
        String confstring = confbean.getCdrConf();
        Date day = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String datetime = sdf.format(day);
        strFileName = getFile(confstring) + "." + datetime + "." + getFormat(confstring);
        return strFileName;
    }

    /**
     * 初始化cdr日志存储队列，当配置文件保存的日志文件个书超过maxIndex时，删除老文件
     * 
     */
    private static void initFileQueue() {
        LogUtil.begin("初始化cdr日志队列");
        Confbean confbean = ConfUtil.getConf(ConnectManager.getContext());
        String confstring = confbean.getCdrConf();
        String maxIndex = confbean.getMaxIndex();
        // Scans the parent directory of cdrConf; if it does not exist, the queue stays empty and
        // the scan is not retried, because writeToFile sets the flag anyway.
        File logdir = new File(new File(confstring).getParent());
        System.out.println("===logdir::" + logdir.toString());
        if (!logdir.exists()) {
            LogUtil.d("initFileQueue() --!logdir.exists()");
            return;
        }
        // listFiles returns every entry in the directory, not only log files.
        File[] logfile = logdir.listFiles();
        int lens = logfile.length;
        if (lens > 0) {
            // After sorting with ComparatorByDate_, the entries at the front of the array are the
            // ones deleted and queued first.
            Arrays.sort(logfile, new ComparatorByDate_());
            // For example, 13 files with maxIndex 10: the first 3 after sorting are deleted and
            // the other 10 are queued in order.
            if (lens > toInt(maxIndex)) {
                int delFileCount = lens - toInt(maxIndex);
                for (int i = 0; i < delFileCount; i++) {
                    File deleteFile = new File(logfile[i].getAbsolutePath());
                    deleteFile.delete();
                    LogUtil.d("init put into queue:" + logfile[i].getName() + " size"
                            + fileQueue.size());
                }
                for (int j = delFileCount; j < lens; j++) {
                    try {
                        fileQueue.put(logfile[j].getName());
                        LogUtil.d("init put into queue:" + logfile[j].getName() + " size"
                                + fileQueue.size());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                for (int j = 0; j < lens; j++) {
                    try {
                        fileQueue.put(logfile[j].getName());
                        LogUtil.d("init put into queue:" + logfile[j].getName() + " size"
                                + fileQueue.size());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.e("initFileQueue",e);
                    }
                }
            }
        }
    }

    /**
     * Reports FileInputStream.available() as the size and returns 0 for a missing file or any
     * exception.
     */
    public static long getFileSizes(String f) {
        long s = 0;
        try {
            File file = new File(f);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                s = fis.available();
                fis.close();
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * A non-numeric value throws NumberFormatException.
     */
    private static int toInt(String text) {
        return Integer.parseInt(text);
    }

    private static String toString(int value) {
        return String.valueOf(value);
    }

    /**
     * The result runs through the last "/". For example, "/a/b/c.record" gives "/a/b/".
     */
    private static String getPath(String totalPath) {
        return totalPath.substring(0, totalPath.lastIndexOf("/") + 1);
    }

    /**
     * Text between the last '/' and the last '.', for example "/a/b/c.record" gives "c".
     */
    private static String getFile(String totalPath) {
        return totalPath.substring(totalPath.lastIndexOf("/") + 1, totalPath.lastIndexOf("."));
    }

    /**
     * Text after the last '.', for example "record" for "/a/b/c.record".
     */
    private static String getFormat(String totalPath) {
        return totalPath.substring(totalPath.lastIndexOf(".") + 1, totalPath.length());
    }
}
