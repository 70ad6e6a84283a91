/*
 * Accepts resumable multipart uploads into a tmp folder on external storage, then moves each
 * finished upload into a media folder. A client first sends a GET with a filename to learn
 * file_pos, the current length of the partial tmp file. It then sends a POST with the data and a
 * Range header whose start offset is where writing resumes. When the received byte count equals
 * the data_length form field, the tmp file is renamed into DCIM/Camera or a MagicPlusDefault
 * subfolder chosen by extension, and the media scanner is notified; otherwise the reply asks the
 * client to continue. A POST to a path ending in delete removes the listed partial files from tmp.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.thumbnail.FileUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadServlet extends BaseServlet {
  private static final long serialVersionUID = -6697969498269907619L;
  private static final String TAG = "FileUploadServlet";
  /**
   * Upload extensions are upper-cased before they are looked up in these lists, so entries must be
   * upper case; an extension found in none of them leaves the file directly in MagicPlusDefault.
   */
  private String[] PHOTO_SUFFIX = new String[] {"BMP", "GIF", "JPG", "JPEG", "PNG"};
  private String[] AUDIO_SUFFIX = new String[] {
      "AAC", "FLAC", "M4A", "AMR", "MP3", "OGG", "WMA", "WAV", "MID"};
  private String[] VIDEO_SUFFIX = new String[] {"3GP", "AVI", "MP4", "M4V"};

  /**
   * Takes a JSON array of objects, each with a filename key, and deletes the matching files under
   * tmp. Any failure, such as malformed JSON or an entry without filename, ends the loop and sends
   * the error reply, but files deleted before that point stay deleted.
   */
  private void deleteFailedTask(HttpServletRequest req, HttpServletResponse resp, String files)
      throws IOException {
    try {
      JSONArray fileArray = new JSONArray(files);
      int fileCount = fileArray.length();
      JSONObject fileJo;
      File fileDir = Environment.getExternalStorageDirectory();
      File deleteFile;
      for (int i = 0; i < fileCount; i++) {
        fileJo = fileArray.getJSONObject(i);
        String fileName = fileJo.getString("filename");
        if (!TextUtils.isEmpty(fileName)) {
          // delete file
          String path = fileDir + "/" + "tmp/" + fileName;
          deleteFile = new File(path);
          // A file is deleted only when its resolved path stays inside tmp, so a name like ../x is
          // ignored.
          if (isInsideDir(new File(fileDir + "/" + "tmp/"), deleteFile) && deleteFile.exists()) {
            deleteFile.delete();
          }
        }
      }

      try {
        JSONObject jo = new JSONObject();
        jo.put("success", 1);
        resp.getWriter().write(jo.toString());
        return;
      } catch (JSONException e) {
        Log.e(TAG, "JSONException");
      }

    } catch (Exception e) {
      Log.e(TAG, "Exception");
    }
    resp.getWriter().write(doGenerateErr(352, "delete file failed"));
  }

  /**
   * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
   * separator rejects the directory itself and its siblings: with dir /sd/tmp the base is
   * /sd/tmp/, so /sd/tmp/a passes, while /sd/tmpx/a and /sd/tmp/../a (which becomes /sd/a) do not.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Form field post_field carries JSON whose location picks the destination, data_length gives the
   * bytes this request should deliver, and each file part is written into tmp at the Range start
   * offset. Every outcome other than a complete move, including exceptions, ends with the continue
   * error, and the partial tmp file is kept for the next attempt.
   */
  private void doRangePost(HttpServletRequest req, HttpServletResponse resp, String range,
      long contentLength) {
    File file = null;
    File tmpFile = null;
    RandomAccessFile raf = null;
    long recv = 0;
    long postData = 0;
    String fileName = null;
    String location = null;
    // initialize file parents paths
    File fileDir = Environment.getExternalStorageDirectory();
    String tmpPath = fileDir + "/" + "tmp/";
    String fileParents = fileDir + "/" + "MagicPlusDefault/";
    String tmpFilePath = fileDir + "/" + "tmp/";
    File tmp = new File(tmpPath);
    File defaultfile = new File(fileParents);
    // 判断tmpdir是否存在，不存在则创建
    if (!tmp.isDirectory()) {
      tmp.mkdir();
    }
    // 判断defaultfile是否存在，不存在则创建
    if (!defaultfile.isDirectory()) {
      defaultfile.mkdir();
    }

    // Only the start entry of the parsed range is used below, as the write offset into the tmp
    // file.
    Map<String, Long> map = calculateContentRange(range, 0);
    if (ServletFileUpload.isMultipartContent(req)) {
      FileItemIterator iter;
      try {
        // 临时目录位置
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setRepository(tmp);
        // 最大缓存1M，超过将会生成一个临时文件
        factory.setSizeThreshold(1024000);

        ServletFileUpload upload = new ServletFileUpload(factory);
        // 设置每个文件的上限
        upload.setFileSizeMax(9999999999999L);
        // 设置总文件大小的上限
        upload.setSizeMax(9999999999999L);

        iter = upload.getItemIterator(req);
        while (iter.hasNext()) {
          FileItemStream item = iter.next();
          if (item.isFormField()) {
            String keyName = item.getFieldName();
            Log.d(TAG, "getFieldName = " + keyName);
            if ("post_field".equalsIgnoreCase(keyName)) {
              Scanner scn = new Scanner(new InputStreamReader(item.openStream(), "UTF-8"));
              StringBuffer sb = new StringBuffer();
              if (scn.hasNextLine()) {
                sb.append(scn.nextLine());
              }
              scn.close();
              try {
                String strJson = sb.toString();
                Log.d(TAG, "content = " + strJson);

                // Only the first line of the field was read; a body that is not JSON is logged and
                // leaves location null, so the extension rules decide the folder.
                JSONObject reqBody = new JSONObject(strJson);
                location = reqBody.optString("location");
              } catch (Exception e) {
                Log.d(TAG, "post_field error :" + e.toString());
              }
            } else if ("data_length".equalsIgnoreCase(keyName)) {
              Scanner scn = new Scanner(new InputStreamReader(item.openStream(), "UTF-8"));
              StringBuffer sb = new StringBuffer();
              if (scn.hasNextLine()) {
                sb.append(scn.nextLine());
              }
              scn.close();
              try {
                String strJson = sb.toString();
                Log.d(TAG, "content = " + strJson);

                // If this field is missing or is not a number, postData stays 0, so only an empty
                // file part counts as complete.
                postData = Long.parseLong(strJson);
              } catch (Exception e) {
                Log.d(TAG, "data_length error :" + e.toString());
              }
            }
          } else if (!item.isFormField() && item.getName().length() > 0) {
            // Only the text after the last backslash or slash is kept, so a client path such as
            // C:\dir\a.jpg or dir/a.jpg becomes a.jpg.
            fileName = item.getName();
            // Handle Uploaded files.
            fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);

            Log.i(TAG, "fileName = " + fileName);
            if (fileName.lastIndexOf("/") != -1) {
              fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }

            BufferedInputStream in = new BufferedInputStream(item.openStream());
            tmpFile = new File(tmpFilePath + fileName);
            // Opening in rw mode keeps the bytes already written, and seeking to the range start
            // lets a resumed upload continue at that offset, for example at 4096 after a GET
            // reported file_pos 4096.
            raf = new RandomAccessFile(tmpFile, "rw");
            raf.seek(map.get("start"));
            byte[] b = new byte[8192];
            int len = 0;
            while ((len = in.read(b)) > 0) {
              recv += len;
              raf.write(b, 0, len);
            }
            raf.close();
            // raf is cleared after a normal close, so the finally block closes it only when the
            // copy loop threw.
            raf = null;
            /**
             * for debug
             */
            if (tmpFile.exists()) {
              Log.d(TAG, "###############file size = " + tmpFile.length());
            } else {
              Log.d(TAG, "##################file size = ");
            }

            if (recv == postData) {
              Log.d(TAG, "successfully file size = " + recv);
            } else {
              Log.d(TAG, "failed, received size = " + recv + ", posted size = " + contentLength);
            }
          }
        }
        Log.i(TAG, "receive data finished");
        // If no file part arrived, tmpFile is still null here; the resulting exception is caught
        // below and leads to the continue reply.
        if (tmpFile.exists() && recv == postData) {
          Log.i(TAG, "receive data ok");
          // A location of camera takes priority over the extension; otherwise clip.mp4, for
          // example, gives extension MP4 and lands in MagicPlusDefault/MyVideo/.
          if ("camera".equalsIgnoreCase(location)) {
            fileParents = fileDir + "/" + "DCIM/Camera/";
          } else {
            Log.d(TAG, FileUtils2.getExtension(fileName));
            if (isContains(PHOTO_SUFFIX, FileUtils2.getExtension(fileName).toUpperCase())) {
              fileParents = fileParents + ("MyPhoto/");
            } else if (isContains(AUDIO_SUFFIX, FileUtils2.getExtension(fileName).toUpperCase())) {
              fileParents = fileParents + ("MyMusic/");
            } else if (isContains(VIDEO_SUFFIX, FileUtils2.getExtension(fileName).toUpperCase())) {
              fileParents = fileParents + ("MyVideo/");
            }
          }
          File savedir = new File(fileParents);
          if (!savedir.exists()) {
            savedir.mkdirs();
          }

          String savefile = fileParents + fileName;
          file = new File(savefile);
          // Name clashes are resolved by numbering: when photo.jpg is taken, photo_1.jpg,
          // photo_2.jpg and so on are tried until one is free. A name whose only dot is at index
          // 0, such as .nomedia, is not split and becomes .nomedia_1.
          if (file.exists()) {
            String startName = fileName;
            int lastindex = startName.lastIndexOf(".");
            String exName;
            if (lastindex > 0) {
              exName = startName.substring(lastindex);
              startName = startName.substring(0, lastindex);
            } else {
              exName = "";
            }
            int i = 1;
            do {
              String tempfile = fileParents + startName + "_" + i + exName;
              file = new File(tempfile);
              i++;
            } while (file.exists());
          }
          /**
           * for debug
           */
          Log.i(TAG, "############### move file " + tmpFile.getCanonicalPath() + " to "
              + file.getCanonicalPath());
          // After a successful rename, a media scanner broadcast for the new path gets the file
          // indexed.
          if (tmpFile.renameTo(file)) {
            // add new media file to database
            Uri mediafileuri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediafileuri));
          }
          // After a successful rename the tmp path no longer exists; if the rename failed, the
          // partial file is removed and the success text is still written.
          tmpFile.delete();
          resp.getWriter().println("File upload successfully!!!");
          return;
        }
        Log.i(TAG, "receive data failed");
      } catch (Exception ex) {
        Log.i(TAG, ex.toString());
      } finally {
        if (raf != null) {
          Log.i(TAG, "close file");
          try {
            raf.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    try {
      resp.getWriter().print(doGenerateErr(201, "continue"));
    } catch (IOException ex) {
      Log.i(TAG, ex.toString());
    }
    Log.i(TAG, "receive data failed");
  }

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  /**
   * Reports how much of a partial upload already exists. file_pos is the length of tmp/filename,
   * or 0 when that file is absent or the name resolves outside tmp, so the client starts over. A
   * missing filename parameter gets the error reply instead.
   */
  @Override
  public void _doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
      IOException {
    resp.setCharacterEncoding("UTF-8");
    resp.setHeader("Access-Control-Allow-Origin", "*");
    resp.setContentType("text/html");
    resp.setStatus(HttpServletResponse.SC_OK);

    String filename = req.getParameter("filename");
    long filePos = 0;
    if (TextUtils.isEmpty(filename)) {
      try {
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().write(
            doGenerateErr(131, "missing file name"));
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } else {
      filename = URLDecoder.decode(filename, "UTF-8");

      File fileDir = Environment.getExternalStorageDirectory();
      String path = fileDir + "/" + "tmp/" + filename;
      File uploadFile = new File(path);
      if (isInsideDir(new File(fileDir + "/" + "tmp/"), uploadFile) && uploadFile.exists()) {
        filePos = uploadFile.length();
      }
      try {
        JSONObject jo = new JSONObject();
        jo.put("success", 1);
        jo.put("file_pos", filePos);
        resp.getWriter().write(jo.toString());
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Routes by URI path segments: /api/v1/fileupload/delete goes to deleteFailedTask, while
   * /api/v1/fileupload with a valid Content-Length, mounted storage and enough free space goes to
   * doRangePost.
   */
  @Override
  public void _doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
      IOException {
    Log.d(TAG, "come to doPost");
    resp.setCharacterEncoding("UTF-8");
    resp.setHeader("Access-Control-Allow-Origin", "*");
    resp.setContentType("text/html");
    resp.setStatus(HttpServletResponse.SC_OK);

    String requestURI = req.getRequestURI();
    Log.d(TAG, "_doPost " + requestURI);

    resp.setCharacterEncoding("utf-8");
    resp.setContentType("text/html");
    resp.setHeader("Access-Control-Allow-Origin", "*");

    // StringTokenizer skips empty tokens, so the leading slash yields no segment; a URI with fewer
    // than three segments makes nextToken throw NoSuchElementException out of this method.
    StringTokenizer st = new StringTokenizer(requestURI, "/");
    String token_api = st.nextToken();
    String token_version = st.nextToken();
    String token_type = st.nextToken();
    String token_delete = null;
    // The fourth segment is optional, so its absence is swallowed and token_delete stays null.
    try {
      token_delete = st.nextToken();
    } catch (NoSuchElementException e) {

    }

    if (!"api".equalsIgnoreCase(token_api) || !"v1".equalsIgnoreCase(token_version) || // v1 api
        !"fileupload".equalsIgnoreCase(token_type)) {
      resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
      return;
    } else if ("delete".equalsIgnoreCase(token_delete)) {
      Map<String, String> map = new HashMap<String, String>();
      getParameterMap(req, map);

      String fail_files = map.get("files");

      deleteFailedTask(req, resp, fail_files);
      return;
    }

    String strContentLength = req.getHeader("Content-Length");
    if (TextUtils.isEmpty(strContentLength)) {
      try {
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().write(
            doGenerateErr(133, "invalid parameter"));
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return;
    }

    // A non-numeric header parses to 0 and is rejected with the same invalid parameter reply as a
    // missing one.
    long contentLength = 0;
    try {
      contentLength = Long.valueOf(strContentLength);
    } catch (NumberFormatException ne) {
      contentLength = 0;
    }
    if (contentLength <= 0) {
      try {
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().write(
            doGenerateErr(133, "invalid parameter"));
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } else {
      String status = Environment.getExternalStorageState();
      if (!Environment.MEDIA_MOUNTED.equals(status)) {
        resp.getWriter().write(doGenerateSdcardErr(status));
        return;
      }
      // The declared request length, which includes the multipart boundaries, is checked against
      // free space; a non-zero flag is sent back as the error.
      int flags = isSpaceAvailable(contentLength);
      if (flags != 0) {
        Log.i(TAG, "not enough space left");
        resp.getWriter().write(doGenerateErr(flags));
        return;
      } else {
        doRangePost(req, resp, req.getHeader("Range"), contentLength);
      }
    }

  }
}
