/*
 * Downloads a URL into a local file on a worker thread and reports the outcome to a callback. run
 * uses whether the file exists and the isReset flag to prepare the file, then calls downFile.
 * downFile streams the HTTP body into the file through a RandomAccessFile, starting at a given
 * offset. cancelTask sets a flag that downFile checks after each written chunk. The finally block
 * passes the callback downFile's result, or the initial failure status if no download ran.
 */
package com.synerix.intention.http;

import com.synerix.intention.common.DeLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class DownLoadToolUtil implements Runnable{
	public static String TAG = "DownLoadToolUtil";
	private File updatefile;
	private boolean cancel_flag;
	private boolean isReset;
	private String url;
	private String fileName;
	private HttpClient client;
	private DownLoadCallBack callBack;
	long netfilelength;
	
	public DownLoadToolUtil(String fileName, String url, boolean isReset,DownLoadCallBack callback) {
		client=HttpClientHelper.getHttpClient();
		this.url = url;
		this.fileName = fileName;
		this.isReset = isReset;
		this.callBack=callback;
	}
	
	public File getUpdatefile() {
		return updatefile;
	}
	public void setUpdatefile(File updatefile) {
		this.updatefile = updatefile;
	}

	public void cancelTask(){
		this.cancel_flag=true;
	}
	
	@Override
	public void run() {
		// Starting at the failure status means an exception, or a branch that never downloads, is
		// reported as failure.
		int status=DownLoadCallBack.DOWNLOAD_FAILD;
		try {
			updatefile = new File(fileName);
			long remofilelength=0;
			if (updatefile.exists()) {
				long curfilelength=updatefile.length();
				if (curfilelength < remofilelength) {
					downFile(fileName, url, curfilelength);
				} else if(isReset){
					updatefile.delete();
					try {
						updatefile.createNewFile();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					status=downFile(fileName, url, 0);
				}
			}else{
				//目录不存在
				File target=new File(fileName);
				File dir=target.getParentFile();
				dir.mkdirs();
				try {
					updatefile.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				status=downFile(fileName, url, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (callBack!=null) {
				callBack.notifydownload(this,status);
			}
		}
	}
	
	/**
	 * 将网络文件流写入到本地文件
	 */
	public int downFile(String fileName, String url, long curfilelength) {
		// rv is 1 on success and 0 on a non-200 status, an exception or cancellation.
		int rv=1;
		byte[] buffer = new byte[8024];
		org.apache.http.client.methods.HttpGet httpget = null;
		HttpResponse response;
		InputStream input = null;
		RandomAccessFile raf = null;
		try {
			httpget = new org.apache.http.client.methods.HttpGet();
			httpget.setURI(new URI(url));
			response = client.execute(httpget);
			if (response.getStatusLine().getStatusCode() != 200) {
				DeLog.i(TAG, "downFile,http Status Code is:"+ response.getStatusLine().getStatusCode());
				rv=0;
				return rv;
			} else {
				HttpEntity entity = response.getEntity();
				// getContentLength returns a negative value when the server sends no length.
				netfilelength = entity.getContentLength();
			}
			raf = new RandomAccessFile(fileName, "rw");
			// Seeking to curfilelength writes after the bytes already present; 0 writes from the
			// start.
			raf.seek(curfilelength);
			input = response.getEntity().getContent();
			int readSize = 0;
			while ((readSize=input.read(buffer)) != -1) {
				raf.write(buffer, 0, readSize);
				// 取消下载视为失败
				if (cancel_flag) {
					rv=0;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rv=0;
		} finally{
			if (input!=null) {
				try {
					input.close();
				} catch (Exception e2) {
				}
			}
			if (raf!=null) {
				try {
					raf.close();
				} catch (Exception e2) {
				}
			}
			// Only a failed download that began at offset 0 deletes the file; a failed resume
			// keeps the earlier bytes.
			if (rv!=1 && curfilelength==0) {
				//下载失败，不留下空的或不完整的文件
				new File(fileName).delete();
			}
			if (client!=null) {
				// Clearing the client after each attempt makes any later downFile call on this
				// instance end in the catch and return 0.
				client=null;
			}
		}
		return rv;
	}

	/**
	 * Holds the length from the last 200 response, and 0 before any.
	 */
	public long netFileLength() {
		return netfilelength;
	}
}
