/*
 * Asks the main server for a stored file's size, splitting its path into a group name and a path
 * within that group. Returns a LongValue only for a 200 reply with fileSize, otherwise null.
 */
package app.account2;

import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.ResultSourceApi;
import app.download.RestClient;
import app.model2.LongValue;
import app.util.SelranoUtil;

public class FileInfoParser implements ResultSourceApi {

	@Override
	public LongValue getFileSize(String strUrl) {
		strUrl = SelranoUtil.stripPathPrefix(strUrl);
		JSONObject jsonRequest = null;
		// Example: "group1/M00/a.jpg" gives groupName "group1" and filePath "M00/a.jpg". With no
		// slash, both hold the whole string.
		String groupName = strUrl.split("/")[0];
		String filePath = strUrl.startsWith(groupName + "/") ? strUrl.substring(groupName.length() + 1) : strUrl;
		try {
			jsonRequest = new JSONObject();
			jsonRequest.put("groupName", groupName);
			jsonRequest.put("filePath", filePath);

			String response = RestClient.putToMain("getFileInformation", jsonRequest.toString());
			String signUpContent = response;
			JSONObject jsonResult = new JSONObject(signUpContent);
			int resultCode = jsonResult.getInt("resultCode");
			long length = 0;
			LongValue result = null;
			if (resultCode == 200) {
				JSONObject results = jsonResult.getJSONObject("results");
				length = results.getLong("fileSize");
				result = new LongValue();
				result.setValue(length);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setListener(ResultListener listener) {
		if (listener == null) {
			new DefaultResultListener();
		}
	}

}
