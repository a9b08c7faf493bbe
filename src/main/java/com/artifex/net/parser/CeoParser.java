/*
 * Wraps calls to a form-signing web service and converts its replies into Java values. getInstance
 * hands out one shared instance and sets the static folder paths that upLoadImage later uses for
 * placeholder images. CheckFlow, ceoSignedComm, insertRoomId and upLoadPdf each post a form or XML
 * body to a named operation on CEO_SERVER_NAME through RESTfulClient, and return true only for the
 * exact reply "true". upLoadImage posts a multipart form and parses its reply with
 * dealUploadImageResponse.
 */
package com.artifex.net.parser;

import static com.artifex.net.comm.Constant.CEO_SERVER_NAME;

import android.graphics.Bitmap;

import com.artifex.net.RESTfulClient;
import com.artifex.net.RESTfulClient.FileParam;
import com.artifex.net.RESTfulClient.Param;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.ErrorListener;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.jivesoftware.smack.util.StringUtils;

public class CeoParser {
	
	private ErrorListener mErrorListener;
	/**
	 * Static, so each getInstance call replaces the paths for every caller. upLoadImage appends
	 * "tempImage/" directly, so mfolderPath needs a trailing separator.
	 */
	public static String mfolderPath;
	public static String mfolderPath_net;
	/**
	 * Turns a reply such as ["x.png","y.png"] into [x.png, y.png]. The brackets go first, each
	 * comma-ended item loses its comma and both quotes, and the last item loses its quotes after
	 * the loop.
	 */
	private ArrayList<String> dealUploadImageResponse(String response){
		ArrayList<String> out = new ArrayList<String>();
		StringBuffer sb = new StringBuffer(response);
		// A reply shorter than two characters makes these deletions throw, while "[]" leaves
		// nothing and yields an empty list.
		sb.deleteCharAt(0);
		sb.deleteCharAt(sb.length()-1);
		StringBuilder builder = new StringBuilder();
		for (char c : sb.toString().toCharArray()) {
			builder.append(c);
			if(c==','){
				builder.deleteCharAt(builder.length()-1);
				builder.deleteCharAt(builder.length()-1);
				builder.deleteCharAt(0);
				if(builder.length()!=0){
					out.add(builder.toString());
					builder=new StringBuilder();
				}else{
					// An empty item ("") stops parsing, so that item and everything after it are
					// dropped.
					break;
				}
			}
		}
		if(builder.length()>=2){
			builder.deleteCharAt(builder.length()-1);
			builder.deleteCharAt(0);
			if(builder.length()!=0)
				out.add(builder.toString());
		}
		return out;
	}
	private static CeoParser instance;

	private CeoParser() {
	}

	/**
	 * Escapes the five XML special characters so values cannot break the hand-built XML in
	 * ceoSignedComm; a<b becomes a&lt;b and null becomes an empty string.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Creates the instance on first use; both paths are overwritten on every call, even when the
	 * instance already exists.
	 */
	public static CeoParser getInstance(String _mfolderPath,String netPath){
		if(instance==null)
			instance=new CeoParser();
		mfolderPath=_mfolderPath;
		mfolderPath_net=netPath;
		return instance;
	}

	/**
	 * isPass only chooses signstatus agree or reject; all other fields are the same in both
	 * branches.
	 */
	public boolean CheckFlow(String userid,String formId,String remark,boolean isPass) throws IOException{
		RequestBody body = null;
		if(isPass){
			body = new FormBody.Builder()
			.add("userid", userid)
            .add("formid", formId)
            .add("remark", remark)
            .add("password", "PASSWORD")
            .add("signstatus", "agree")
            .build();
		}else{
			body = new FormBody.Builder()
			.add("userid", userid)
            .add("formid", formId)
            .add("remark", remark)
            .add("password", "PASSWORD")
            .add("signstatus", "reject")
            .build();
		}
		
			String result = RESTfulClient.executePostCheckFlow(CEO_SERVER_NAME, "CheckFlow", body);
			if(result.equals("true")){
				return true;
			}else{
				return false;
			}
	}
	
	public boolean ceoSignedComm(String file_id,Map<String, ArrayList<ArrayList<String>>> map) throws IOException{
		  StringBuilder signsBuilder = new StringBuilder();//构建签字的参数
		  signsBuilder.append("<xml>");
		  signsBuilder.append("<formId>"+escapeXml(file_id)+"</formId>");
		  signsBuilder.append("<files>");
		  for (Map.Entry<String, ArrayList<ArrayList<String>>> entry : map.entrySet()) {
	        	signsBuilder.append("<file>");
	        	signsBuilder.append("<fileId>"+escapeXml(entry.getKey())+"</fileId>");
	        	signsBuilder.append("<signs>");
	        	ArrayList<ArrayList<String>> files = entry.getValue();
	        	for (ArrayList<String> arrayList : files) {//每1个<sign></sign>代表一个签字
	        		signsBuilder.append("<sign>");
	        		signsBuilder.append("<pageid>");
	        		if(arrayList.size()>0&&arrayList.get(0)!=null)
	        			signsBuilder.append(escapeXml(arrayList.get(0)));
        			signsBuilder.append("</pageid>");
        			signsBuilder.append("<comment>");
        			if(arrayList.size()>1&&arrayList.get(1)!=null)
	        			signsBuilder.append(escapeXml(arrayList.get(1)));
        			signsBuilder.append("</comment>");
        			signsBuilder.append("<CeoPicUrl>");
        			if(arrayList.size()>2&&arrayList.get(2)!=null)
	        			signsBuilder.append(escapeXml(arrayList.get(2)));
        			signsBuilder.append("</CeoPicUrl>");
        			signsBuilder.append("<signlines/>");
        			signsBuilder.append("</sign>");
				}
	        	signsBuilder.append("</signs>");
	        	signsBuilder.append("</file>");
	        }
		  signsBuilder.append("</files>");
		  signsBuilder.append("</xml>");
		String result = RESTfulClient.executePost(CEO_SERVER_NAME, "CEOSignedComm", signsBuilder.toString());
		if(result.equals("true")){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean insertRoomId(String formId,String roomId ) throws IOException{
		  RequestBody body = new FormBody.Builder()
	            .add("FormId", formId)
	            .add("RoomId", roomId)
	            .build();
		String result = RESTfulClient.executePost(CEO_SERVER_NAME, "InsertRoomID", body);
		if(result.equals("true")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Placeholders come first: a ceo_images value n above 0 writes 1x1 PNGs 0.png to n-1.png and
	 * sends them as CeoImage_1 to CeoImage_n, while 0 sends one placeholder 1.png as CeoImage_1.
	 * Real files follow, each with a fileName such as u1_a.jpg for account u1. filePaths is read
	 * at the same indexes as fileNames.
	 */
	public ArrayList<String> upLoadImage(ArrayList<String> fileNames,ArrayList<String> filePaths,int ceo_images,String account) throws IOException{
		List<Param> params = new ArrayList<RESTfulClient.Param>();
		List<FileParam> filepartsValues =new ArrayList<RESTfulClient.FileParam>();
		if(ceo_images>0){
			for (int i = 0; i < ceo_images; i++) {
				params.add(new Param("fileName", i+".png"));
				Bitmap bmp=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_4444); 
				File imageFile = new File(mfolderPath+"tempImage/"+i+".png");
				if(!imageFile.exists()){
					File imgFile = new File(mfolderPath);
					if (!imgFile.exists()) {
						imgFile.mkdir();
					}
					new File(mfolderPath+"tempImage/").mkdir();
					imageFile.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(imageFile);
				// 输出1x1的占位图片
				if (bmp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
					out.flush();
					out.close();
				}
				filepartsValues.add(new FileParam("CeoImage_"+(i+1), imageFile));
			}
		}else if(ceo_images==0){
			params.add(new Param("fileName", "1.png"));
			Bitmap bmp=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_4444); 
			File imageFile = new File(mfolderPath+"tempImage/1.png");
			if(!imageFile.exists()){
				// Unlike the branch above, this one does not create mfolderPath, so tempImage can
				// be made only if that folder already exists.
				new File(mfolderPath+"tempImage/").mkdir();
				imageFile.createNewFile();
			}
			imageFile.exists();		
			FileOutputStream out =  new FileOutputStream(imageFile);
			// 输出1x1的占位图片
			if (bmp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
				out.close();
			}
			filepartsValues.add(new FileParam("CeoImage_1", imageFile));
		}
		for(int i =0;i<fileNames.size();i++){
			params.add(new Param("fileName", account+"_"+fileNames.get(i)));
			File imageFile = new File(filePaths.get(i));
			// Numbering skips the placeholders: with ceo_images 0 and two files, the files become
			// CeoImage_2 and CeoImage_3.
			filepartsValues.add(new FileParam("CeoImage_"+(i+1+(ceo_images==0?1:ceo_images)), imageFile));
		}
		String result = RESTfulClient.executeForm("UploadImage",filepartsValues, params, null);
		ArrayList<String> out = dealUploadImageResponse(result);
		return out;
	}
	/**
	 * Reads the whole file into a buffer sized to its length and sends it Base64-encoded as
	 * PdfData, together with the form id and file id.
	 */
	public boolean upLoadPdf(String signedPdfpath,String formId,String fileid) throws IOException
	{
		File pdfFile = new File(signedPdfpath);
		String base64String = null;
		try {
			InputStream in = new FileInputStream(pdfFile);
			// create a byte array of file size 
			byte[] data = new byte[(int) pdfFile.length()];
			// read the data 
			in.read(data, 0, data.length);
			in.close();
			// encode base64 format
			base64String = StringUtils.encodeBase64(data);
		} catch (FileNotFoundException e) {
			// The error is printed and rethrown, so callers see the failure and nothing is posted.
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		RequestBody body = new FormBody.Builder()
				.add("formid", formId)
				.add("fileId", fileid)
	            .add("PdfData", base64String)
	            .build();
		String result = RESTfulClient.executePost(CEO_SERVER_NAME, "UploadPDF", body);
		if (result.equals("true"))
			return true;
        return false;
	}

}
