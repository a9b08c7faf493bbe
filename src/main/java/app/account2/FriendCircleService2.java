/*
 * Implements the server API for the friend-circle feed. Each method builds form fields or a JSON
 * body and sends it through RestClient to an "ifriendcircle/..." path or to "uploadbgImg". It
 * returns one of four things: the raw response string, a boolean read from the response, a small
 * MessageRecord, or a list taken from a JSON array. The upload methods first copy local files into
 * AppConstant.appFilesPath under ImageUtils.friendCircleImgDir, rotate and re-encode images there,
 * and delete the copies afterwards. An IOException is reported to the shared listener as 1001 for
 * ClientProtocolException, 1007 for ConnectTimeoutException and 1002 otherwise, so listener must
 * be set before any request can fail.
 */
package app.account2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.api.ServerApi;
import app.download.RestClient;
import app.download.RestClient.FileParam;
import app.download.RestClient.FormParam;
import logging.Logger;
import app.model2.ChatMessage;
import app.model2.MessageRecord;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;

// 朋友圈服务
public class FriendCircleService2 implements ServerApi {

	/** The listener. */
	public CallbackSource.ResultListener listener;

	/** The upload response. */
	public String uploadResponse = null;

	/**
	 * Sets the listener.
	 * 
	 */
	@Override
	public void setListener(CallbackSource.ResultListener listener) {
		// A null argument is replaced by DefaultResultListener, so the error paths, which call
		// listener.onError without a null check, always have a target.
		if (listener != null) {
			this.listener = listener;
		} else {
			// 用默认的
			this.listener = new DefaultResultListener();
		}
	}

	/**
	 * 上传朋友圈
	 * 
	 * @param context
	 *            the context
	 * @param chatMessage
	 *            the chat message
	 * @return the upload response
	 */
	@Override
	public String uploadFriendCircle(final Context context,
			final ChatMessage chatMessage) {

		// The field is shared between calls and is read by the cleanup step at the end. Resetting
		// it stops a response left over from an earlier call from causing this call's files to be
		// deleted after a failed upload.
		uploadResponse = null;
		List<File> fileList = new ArrayList<File>();
		List<String> iamgePaths = new ArrayList<String>();
		try {
			// The local paths to upload are read from the message's getAtUsers list. In the image
			// branch a null list simply yields no files.
			iamgePaths = chatMessage.getAtUsers();
			String fileType = "image";

			// fileType defaults to "image". The first receiver entry overrides it: ["video"]
			// selects the copy-only branch, while any other string, such as "image", goes through
			// image processing and is later sent as the filetype field.
			List<String> receivers = chatMessage.getReceivers();
			if (receivers != null && receivers.size() > 0) {
				fileType = receivers.get(0);
			}

			// Video files are only copied, not decoded or resized. This branch does not call
			// mkdirs itself.
			if (fileType.equals("video")) { // 视频文件直接复制

				if (iamgePaths.size() > 0) {
					for (String vamagePath : iamgePaths) {
						File mFile = new File(vamagePath);

						String compressFilePath = AppConstant.appFilesPath
								+ File.separator + ImageUtils.friendCircleImgDir
								+ File.separator + mFile.getName();
						File takePhotoFile = new File(compressFilePath);
						// The copy is skipped when the source already sits at the target path, so
						// a file is never copied onto itself. Each video path is added to fileList
						// without a length check, unlike images.
						if (!vamagePath.equals(compressFilePath)) {
							ImageUtils.copyFile(mFile, takePhotoFile);
						}

						fileList.add(takePhotoFile);
					}
				}

			} else {

				if (null != iamgePaths) {
					for (int index = 0; index < iamgePaths.size(); index++) {

						String iamgePath = iamgePaths.get(index);

						Logger.log(Log.DEBUG,
								"anon===========iamgePathssss>>>>>="
										+ iamgePath);

						// A null or empty path ends the whole loop with break rather than skipping
						// one entry, so later paths are dropped. For example, ["a.jpg", "",
						// "b.jpg"] uploads only a.jpg.
						if (iamgePath == null) {
							break;
						} else if (iamgePath.length() == 0) {
							break;
						}

						// 保存被压缩的文件
						File saveCompressPath = new File(
								AppConstant.appFilesPath + File.separator
										+ ImageUtils.friendCircleImgDir
										+ File.separator);
						// Creates the friend-circle directory before copyFile writes into it.
						if (!saveCompressPath.exists()) {
							saveCompressPath.mkdirs();
						}

						File mFile = new File(iamgePath);
						Logger.log(Log.DEBUG,
								"anon======imagePath=====>>>>>=" + iamgePath);

						// The target keeps only the source file name. Two sources with the same
						// name in different folders therefore map to the same copy, and the second
						// overwrites the first.
						String compressFilePath = AppConstant.appFilesPath
								+ File.separator + ImageUtils.friendCircleImgDir
								+ File.separator + mFile.getName();
						Logger.log(Log.DEBUG,
								"anon======compressFilePath=====responseStr>>>>>="
										+ compressFilePath);

						File takePhotoFile = new File(compressFilePath);
						if (!iamgePath.equals(compressFilePath)) {
							ImageUtils.copyFile(mFile, takePhotoFile);
						}

						Bitmap bm = null;
						int degree;
						FileOutputStream fos = null;

						try {
							// 先判断是否需要旋转图片
							degree = ImageUtils
									.readExifRotation(compressFilePath);

							// Decodes the copy, not the source. The EXIF angle above was also read
							// from the copy, which still carries the original bytes at this point.
							bm = ImageUtils.decodeFileBitmap(compressFilePath);
							// Rotating the pixels by the EXIF angle makes the re-encoded copy
							// display upright on its own. An angle of 0 leaves the bitmap
							// untouched.
							if (degree != 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(degree);
								bm = Bitmap.createBitmap(bm, 0, 0,
										bm.getWidth(), bm.getHeight(), matrix,
										true);
							}

							// These are the width/height ratio and its inverse. Both must be below
							// 2.5 for the image to be resized and re-encoded; otherwise the copy
							// keeps its original bytes. For example, 4000x3000 gives 1.33 and
							// 0.75, so it is processed, while 3000x1000 gives 3.0, so it is
							// uploaded as copied. A null bitmap throws here, which is caught
							// below.
							double scaleHeigh = (float) bm.getWidth() / bm.getHeight();
							double scaleWidth = 1.0 / scaleHeigh;
							if (scaleHeigh < 2.5 && scaleWidth < 2.5) {
								int imgWidth = bm.getWidth();
								int imgHeight = bm.getHeight();
								// Caps the longer side at 960 and keeps the aspect ratio. For
								// example, 4000x3000 becomes 960x720 (3000*960/4000), and
								// 1200x1600 becomes 720x960. Images whose longer side is under 960
								// keep their size. Multiplying before dividing keeps the integer
								// result precise.
								if (imgWidth >= imgHeight) {
									if (imgWidth >= 960) {
										imgHeight = imgHeight * 960 / imgWidth;
										imgWidth = 960;
									}

								} else {
									if (imgHeight >= 960) {
										imgWidth = imgWidth * 960 / imgHeight;
										imgHeight = 960;
									}
								}

								// createScaledBitmap can return the same object when the size is
								// unchanged. Recycling only a different instance keeps the bitmap
								// that is about to be compressed usable.
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(
										bm, imgWidth, imgHeight, true);
								if (bm != scaledBitmap) {
									bm.recycle();
								}

								bm = scaledBitmap;

								if (bm != null) {
									// Overwrites the copy with a lossless PNG, while the file name
									// keeps its original extension. The bitmap is recycled right
									// after compressing because it is no longer needed.
									fos = new FileOutputStream(takePhotoFile);
									bm.compress(Bitmap.CompressFormat.PNG, 100,
											fos);
									bm.recycle();
									fos.flush();
								}

							}

						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {

								// If close throws, the IOException leaves the loop and reaches the
								// outer catch. The listener is notified and no upload is
								// attempted.
								fos.close();
							}
						}

						// A file of length 0 or a missing file is left out. The filebody numbering
						// below follows fileList, so skipped images do not leave gaps.
						if (takePhotoFile.length() > 0) {
							fileList.add(takePhotoFile);
						}

					}
				}

			}

			// 调用上传接口
			String uuid = chatMessage.getUuid();
			// civetno is the user part of the sender address, taken via StringUtil.getUserPart.
			// The content field is filled from getSenderAvatar.
			String selranoNo = StringUtil.getUserPart(chatMessage.getSender());
			String content = chatMessage.getSenderAvatar();
			String openarea = chatMessage.getOpenArea();
			String place = chatMessage.getPlace();
			String groups = chatMessage.getGroups();
			int grouptype = chatMessage.getGroupType();
			String remind = chatMessage.getRemind();

			if (!fileType.equals("video")) {
				if (!fileType.equals("image")) {
					if (content != null) {
						if (content.contains("<Article>")) { // 发表文章

						}
					}
				}
			}

			// uuid, civetno, content, openarea and place are always sent. grouptype is sent only
			// together with a non-empty groups value, and remind only when it is non-empty.
			List<FormParam> params = new ArrayList<FormParam>();
			params.add(new FormParam("uuid", uuid));
			params.add(new FormParam("civetno", selranoNo));
			params.add(new FormParam("content", content));
			params.add(new FormParam("openarea", openarea));
			params.add(new FormParam("place", place));
			if (groups != null && groups.length() > 0) {
				params.add(new FormParam("grouptype", Integer
						.toString(grouptype)));
				params.add(new FormParam("groups", groups));
			}

			if (remind != null && remind.length() > 0) {
				params.add(new FormParam("remind", remind));
			}

			List<FileParam> fileParams = new ArrayList<FileParam>();
			// filetype is sent only when files are attached. Each file becomes a part named
			// filebody1, filebody2 and so on in list order; three images, for example, give
			// filebody1 to filebody3.
			if (fileList.size() > 0) { // 有文件上传

				params.add(new FormParam("filetype", fileType));

				for (int index = 0; index < fileList.size(); index++) {
					fileParams.add(new FileParam("filebody"
							+ Integer.toString(index + 1), fileList
							.get(index)));
				}

			}

			try {
				// This inner catch reports the failure but lets execution continue to the cleanup
				// step with uploadResponse still null, so the copies are kept.
				uploadResponse = RestClient.uploadFiles(
						"ifriendcircle/uploadFriendCircle", fileParams, params);
			} catch (IOException ex) {
				if (ex instanceof ClientProtocolException) {
					listener.onError(1001, null);
				} else if (ex instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}

				ex.printStackTrace();
			}
		} catch (IOException ex) {
			// This catch is reached by IOExceptions raised before the request, such as closing a
			// PNG output stream. It uses the same code mapping as the request itself.
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		} catch (Exception ex) {
			// Any other exception is only printed. The listener is not told, and uploadResponse
			// stays null.
			ex.printStackTrace();
		}

		// Copies are deleted only when a response came back. If a source path already equalled its
		// target path, the entry in fileList is the source file itself, and it is deleted as well.
		if (uploadResponse != null) {
			for (int index = fileList.size() - 1; index >= 0; index--) {
				File f = fileList.get(index);
				ImageUtils.deleteFile(f);
			}
		}

		// Returns the raw server string, or null on any failure.
		return uploadResponse;
	}

	/**
	 * 上传朋友圈背景图片
	 * 
	 * @param path
	 *            the path
	 * @param selranoNo
	 *            the selrano no
	 * @return the string
	 */
	@Override
	public String postBackgroundImage(String path, String selranoNo) {
		Logger.log(Log.DEBUG, "anon========================postBackgroundImage=");
		// This local variable shadows the field, so this method neither reads nor changes the
		// shared uploadResponse.
		String uploadResponse = null;
		try {
			File mFile = new File(path);

			File saveCompressPath = new File(AppConstant.appFilesPath
					+ File.separator + ImageUtils.friendCircleImgDir
					+ File.separator);
			if (!saveCompressPath.exists()) {
				saveCompressPath.mkdirs();
			}

			// The "compress_" prefix keeps the copy distinct from the source even when the source
			// already lives in this directory. The delete at the end therefore removes only the
			// copy.
			String compressFilePath = AppConstant.appFilesPath + File.separator
					+ ImageUtils.friendCircleImgDir + File.separator
					+ "compress_" + mFile.getName();
			File takePhotoFile = new File(compressFilePath);

			ImageUtils.copyFile(mFile, takePhotoFile);

			Bitmap bm = null;
			int degree;
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null;
			try {
				bm = ImageUtils.decodeFileBitmap(compressFilePath);
				// Here the EXIF angle is read from the source file, while the pixels come from the
				// copy.
				degree = ImageUtils.readExifRotation(mFile.getAbsolutePath());

				// 如果图片需要旋转
				if (degree != 0) {
					if (bm != null) {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), matrix, true);
					}
				}

				// The image is re-encoded as JPEG at quality 100 with no resizing. The bytes are
				// buffered in memory and then written over the copy. If decoding returned null,
				// the unmodified copy is uploaded.
				baos = new ByteArrayOutputStream();
				if (bm != null) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					try {
						fos = new FileOutputStream(takePhotoFile);
						fos.write(baos.toByteArray());
						fos.flush();
						// A write or flush failure is only printed, and the upload still proceeds
						// with whatever the copy holds.
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException closeEx) {
								closeEx.printStackTrace();
							}
						}
					}
				}

			} catch (OutOfMemoryError e) {
				// An out-of-memory failure during decoding or rotation is only printed, and the
				// upload continues with the copy as it stands.
				e.printStackTrace();
			}

			// Sends civetno and filetype "bgimg" as form fields, with the image as the single part
			// named "filebody".
			List<FormParam> postParams = new ArrayList<FormParam>(2);
			postParams.add(new FormParam("civetno", selranoNo));
			postParams.add(new FormParam("filetype", "bgimg"));

			uploadResponse = RestClient.uploadFileParam("uploadbgImg",
					takePhotoFile, "filebody", postParams, null);

			// Runs only when uploadFileParam returns normally. If it throws, the copy stays on
			// disk.
			ImageUtils.deleteFile(takePhotoFile);
		} catch (ClientProtocolException ex) {
			// ClientProtocolException is caught here first and reported to the listener as 1001.
			listener.onError(1001, null);
			ex.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		}

		// Returns the server response, or null when any IOException occurred.
		return uploadResponse;
	}

	/**
	 * 把私密朋友圈改为公开，把对应的朋友圈ID传给后台。
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @return true, if successful
	 */

	@Override
	public boolean changePrivateToPublic(String iFriendCircleInfoId) {
		// Starting from "" rather than null lets the trim() below run after a caught failure,
		// which then returns false.
		String response = "";
		try {
			response = RestClient
					.getFromMain("ifriendcircle/changePrivateToPublic/",
							String.valueOf(iFriendCircleInfoId));

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			ex.printStackTrace();
		}

		// Success only when the body is "true" ignoring case and surrounding whitespace. For
		// example, " TRUE\n" gives true, while "1" or "ok" give false.
		return "true".equalsIgnoreCase(response.trim());
	}

	/**
	 * 获取朋友圈的详细内容和评论，赞的list
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @return the response string
	 */
	@Override
	public String getFriendCircleInfoRevertById(String iFriendCircleInfoId, String selranoNo) {
		// Stays null when the request fails or the JSON cannot be built.
		String responseStr = null;
		try {
			// The body carries the item id and the caller's civetno and is sent with putToMain.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", iFriendCircleInfoId);
			jsonObject.put("civetno", selranoNo);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getFriendCircleInfoRevertById",
					jsonObject.toString());
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 获取朋友圈封面图片和点赞状态
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @return the cover entity
	 */
	@Override
	public MessageRecord getFriendCircleCover(String iFriendCircleInfoId) {
		// Created up front so the caller gets a non-null record with empty fields when resultCode
		// is not 200, the JSON is malformed, or the host is unreachable. Only other IOExceptions
		// return null, set below.
		MessageRecord friendCircleDetailsEntity = new MessageRecord();
		String responseStr;
		try {
			responseStr = RestClient.getFromMain(
					"ifriendcircle/getIFriendCircleCover/",
					iFriendCircleInfoId);
			JSONObject jsonObject = new JSONObject(responseStr);

			// getInt throws JSONException if resultCode is missing, and that case is caught below.
			int resultCode = jsonObject.getInt("resultCode");

			if (resultCode == 200) {
				JSONObject recordObject = jsonObject.getJSONObject("results");

				// imageName goes into content and praise into type. The title is the part of the
				// id after the first '/': "u1/cover.jpg" gives "cover.jpg", and an id with no
				// slash gives indexOf -1, so the whole id.
				String photoName = recordObject.getString("imageName");
				int isPraice = recordObject.getInt("praise");
				friendCircleDetailsEntity.setContent(photoName);
				friendCircleDetailsEntity.setType(isPraice);
				int index = iFriendCircleInfoId.indexOf("/");
				friendCircleDetailsEntity.setTitle(iFriendCircleInfoId.substring(index + 1, iFriendCircleInfoId.length()));
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			// Only this path returns null, letting the caller tell a network failure apart from an
			// empty result.
			friendCircleDetailsEntity = null;
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friendCircleDetailsEntity;
	}

	/**
	 * 获取朋友圈的详细内容和评论，赞的list
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @param selranoNo
	 *            the selrano no
	 * @return the response string
	 */
	@Override
	public String getFriendCircleInfoRevertByIdAndTime(String iFriendCircleInfoId,
			String lowestIFriendCircleReverId, String selranoNo)  {

		// Stays null when the request fails or the JSON cannot be built.
		String responseStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", iFriendCircleInfoId);
			// The lowestIFriendCircleReverId argument is sent under the "date" key.
			jsonObject.put("date", lowestIFriendCircleReverId);
			jsonObject.put("civetno", selranoNo);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getFriendCircleInfoRevertByIdAndTime",
					jsonObject.toString());
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return responseStr;
	}

	/**
	 * 评论朋友圈 
	 * 
	 * @param type
	 *            the type
	 * @param content
	 *            the content
	 * @param civetno
	 *            the civetno
	 * @param place
	 *            the place
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @param tocivetno
	 *            the tocivetno
	 * @param clientId
	 *            the client id
	 * @return the string
	 */
	@Override
	public String sendRevert(int type, String content, String civetno,
			String place, String iFriendCircleInfoId, String tocivetno,
			String clientId) {
		// Unlike the query methods, this one returns "" rather than null on failure.
		String responseString = "";
		try {
			JSONObject json = new JSONObject();
			// A failure while filling the JSON is only printed, and the request is still sent with
			// the fields added so far.
			try {

				json.put("type", type);
				json.put("content", content);
				json.put("civetno", civetno);
				json.put("place", place);
				json.put("iFriendCircleId", iFriendCircleInfoId);
				json.put("tocivetno", tocivetno);
				json.put("clientId", clientId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			responseString = RestClient.putToMain(
					"ifriendcircle/responsesRevertByJSON", json.toString());
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}

		return responseString;
	}

	/**
	 * 分页查询某用户以前的朋友圈
	 * 
	 * @param selranoNo
	 *            the selrano no
	 * @param userClientId
	 *            the other selrano no
	 * @return the string
	 */
	@Override
	public String getAgoFriendCircleInfoBySelf(String selranoNo, String userClientId,
			String startDateStr, String endDateStr, int pageSize, int pageNum) {
		String responseStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// userClientId is sent as othercivetno. Page size and number go as JSON numbers, not
			// strings.
			jsonObject.put("civetno", selranoNo);
			jsonObject.put("othercivetno", userClientId);
			jsonObject.put("startdate", startDateStr);
			jsonObject.put("enddate", endDateStr);
			jsonObject.put("pagesize", pageSize);
			jsonObject.put("pagenum", pageNum);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getAgoFriendCircleInfoBySelf",
					jsonObject.toString());

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 按时间查询某用户已删除的朋友圈
	 * 
	 * @param selranoNo
	 *            the selrano no
	 * @param userClientId
	 *            the other selrano no
	 * @param dateStr
	 *            the date str
	 * @return the string
	 */

	@Override
	public String getDeletePersonalFriendCircleInfoByTime(String selranoNo, String userClientId,
			String dateStr) {
		String responseStr = null;

		try {
			JSONObject jsonObject = new JSONObject();
			// Sends the caller, the other user and the date, and returns the raw response, or null
			// on failure.
			jsonObject.put("civetno", selranoNo);
			jsonObject.put("othercivetno", userClientId);
			jsonObject.put("date", dateStr);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getDeletePersonalFriendCircleInfoByTime",
					jsonObject.toString());
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 把用户的客户端ID，和要查询的时间发送给服务器
	 * 
	 * @param iCivetno
	 *            the i civetno
	 * @param dateStr
	 *            the date str
	 * @return the response string
	 */

	@Override
	public String getDeleteFriendCircle(String iCivetno, String dateStr) {
		String responseStr = null;

		try {
			JSONObject jsonObject = new JSONObject();
			// The body holds only civetno and date. The response is returned unparsed.
			jsonObject.put("civetno", iCivetno);
			jsonObject.put("date", dateStr);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getDeleteFriendCircle",
					jsonObject.toString());

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 把用户的客户端ID，和要查询的时间发送给服务器，查询服务器（查询老的朋友圈)
	 * 
	 * @param iSelranoNo
	 *            the i selrano no
	 * @param pageSize
	 *            the page size
	 * @param pageNum
	 *            the page num
	 * @param dateStr
	 *            the start date
	 * @param startdate
	 *            the end date
	 * @return the response string
	 */
	@Override
	public String getAgoFriendCircleInfo(String iSelranoNo, int pageSize, int pageNum,
			String dateStr, String startdate) {

		String responseStr = null;

		ArrayList<MessageRecord> locaDatas = new ArrayList<MessageRecord>();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("civetno", iSelranoNo);
			jsonObject.put("pagesize", pageSize);
			jsonObject.put("pagenum", pageNum);
			// The dateStr argument is sent as startdate and the startdate argument as enddate.
			jsonObject.put("startdate", dateStr);
			jsonObject.put("enddate", startdate);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getAgoFriendCircleInfo",
					jsonObject.toString());
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 查询存图的时间列表
	 * 
	 * @param dateStr
	 *            the date str
	 * @return the list
	 */
	@Override
	public List<String> getPhotoGallery(String dateStr) {
		// The returned list is never null. It is empty on any failure or when resultCode is not
		// 200.
		final List<String> timeList = new ArrayList<String>();

		try {
			JSONObject jsonObject = new JSONObject();
			try {
				// A failure to add the time is only printed, and the request goes out with
				// whatever the object holds.
				jsonObject.put("time", dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String response = RestClient.putToMain(
					"ifriendcircle/getPhotoGallery", jsonObject.toString());
			JSONObject jsonObject2 = new JSONObject(response);
			int resultCode = jsonObject2.getInt("resultCode");

			if (resultCode == 200) {
				JSONArray jsonArray = jsonObject2.getJSONArray("gallerys");

				for (int index = 0; index < jsonArray.length(); index++) {
					// Each array element is converted with toString, so numeric entries arrive as
					// digit strings, for example 20 becomes "20".
					timeList.add(jsonArray.get(index).toString());
				}
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return timeList;

	}

	/**
	 * 按时间段查询朋友圈的回复
	 * 
	 * @param iSelranoNo
	 *            the i selrano no
	 * @param sTime
	 *            the s time
	 * @param eTime
	 *            the e time
	 * @return the response string
	 */

	@Override
	public String getAgoFriendCircleInfoRevert(String iSelranoNo, String sTime, String eTime) {
		String responseStr = null;

		ArrayList<MessageRecord> locaDatas = new ArrayList<MessageRecord>();
		try {
			JSONObject jsonObject = new JSONObject();
			// The user, start time and end time are sent as civetno, startdate and enddate.
			jsonObject.put("civetno", iSelranoNo);
			jsonObject.put("startdate", sTime);
			jsonObject.put("enddate", eTime);

			responseStr = RestClient.putToMain(
					"ifriendcircle/getAgoFriendCircleInfoRevert",
					jsonObject.toString());

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 删除评论，把对应的评论ID传给后台
	 * 
	 * @param idStr
	 *            the id str
	 * @return true, if successful
	 */
	@Override
	public boolean deleteRevert(String idStr) {
		// Same contract as changePrivateToPublic: "" before the call, and true only for a body of
		// "true".
		String response = "";
		try {
			response = RestClient.getFromMain(
					"ifriendcircle/deleteRevert/", idStr);

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		}

		return "true".equalsIgnoreCase(response.trim());
	}

	/**
	 * 删除朋友圈，把对应的朋友圈ID传给后台，验证。
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @return true, if successful
	 */
	@Override
	public boolean deleteFriendCircleInfo(String iFriendCircleInfoId) {
		String response = "";
		try {
			// String.valueOf passes a null id through as the text "null" rather than failing
			// locally.
			response = RestClient.getFromMain(
					"ifriendcircle/deleteIFriendCircleInfo/",
					String.valueOf(iFriendCircleInfoId));

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		}

		return "true".equalsIgnoreCase(response.trim());
	}

	/**
	 * 给朋友圈封面点赞
	 * 
	 * @param iFriendCircleInfoId
	 *            the i friend circle info id
	 * @return the response string
	 */
	@Override
	public String sendCoverPraise(String iFriendCircleInfoId) {
		String responseStr = null;
		try {

			// Returns the response unparsed, or null on any failure.
			responseStr = RestClient.getFromMain(
					"ifriendcircle/sendCoverPraise/", iFriendCircleInfoId);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 更换个人背景
	 * 
	 * @param imgName
	 *            the img name
	 * @param civetno
	 *            the civetno
	 * @return the response string
	 */
	@Override
	public String changeFriendCircleCover(String imgName, String civetno) {
		String responseStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			try {
				// This endpoint uses the key userno, not civetno, for the user number.
				jsonObject.put("coverName", imgName);
				jsonObject.put("userno", civetno);
			} catch (Exception e) {
				e.printStackTrace();
			}

			responseStr = RestClient.putToMain(
					"ifriendcircle/changeFriendCircleCover",
					jsonObject.toString());
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * 获取赞过背景图片的用户列表
	 * 
	 * @param selranoNo
	 *            the selrano no
	 * @param coverName
	 *            the cover name
	 * @return civetno list
	 */
	@Override
	public List<String> getCoverPraise(String selranoNo, String coverName) {

		// Always non-null. It holds the praising users' numbers only when resultCode is 200, and
		// is empty otherwise.
		final List<String> civetnoList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userno", selranoNo);
				jsonObject.put("coverName", coverName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String response = RestClient
					.putToMain("ifriendcircle/getCoverPraise",
							jsonObject.toString());
			JSONObject jsonObject2 = new JSONObject(response);
			int resultCode = jsonObject2.getInt("resultCode");

			if (resultCode == 200) {
				JSONArray jsonArray = jsonObject2.getJSONArray("users");

				for (int index = 0; index < jsonArray.length(); index++) {
					// Entries are converted with toString, so numeric user numbers become strings.
					civetnoList.add(jsonArray.get(index).toString());
				}
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}

			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return civetnoList;
	}
}
