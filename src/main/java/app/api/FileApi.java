package app.api;

import java.util.List;

import app.model2.LabelCount;

/**
 * A CallbackSource. openFileRange takes fileName and start where openFile takes wam_num.
 */
public interface FileApi extends CallbackSource {
	public LabelCount openFile(String userId,String wam_num);
	public LabelCount openFileRange(String userId,String fileName,int start);
	public boolean checkFileAccess(String listMode, String userId,int call_end_time);
	public boolean copyFile(String user_id,String auto_call_time,String date,String startTime,String buddy_name);
	public boolean uploadFiles(String user_id, String wam_num, List<String> personal_logo,String listMode);
}
