/*
 * Lets the user browse a directory tree and pick one document, returning its path to the hosting
 * activity. readArguments, run from onCreate, picks the root from the 'type' argument and sets
 * currentPath; onCreate then builds the first listing. onCreateView inflates the layout, and
 * onActivityCreated attaches the adapter and click listener. Each click steps back up, descends
 * into a directory, or finishes the activity with the chosen file, keeping systemRoot or userRoot
 * in step with currentPath.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.FileAdapter;
import selrano.config.AppConstant;
import app.model2.TransferTask;
import trace.ClickTracer;
import util.StringUtil;

public class ChooseFileFragment extends BaseFragment {
	
	/**
	 * 1 browses from the system root directory and moves systemRoot; any other value browses
	 * AppConstant.externalStoragePath and moves userRoot.
	 */
	public int fileType;
	
	public ListView fileList;
	public View view;
	public String rootDir;
	
	public Context context;
	public String currentPath;
	public String systemRoot;
	public String userRoot;
	
	/**
	 * Suffixes with their leading dot, matched case-sensitively by fileFilter and filled in
	 * onCreate.
	 */
	public List<String> allowedExtensions = new ArrayList<String>();
	public FileAdapter adapter;
	
	public long maxFileSize = 57671680L;// unit : bytes (55 MB)
	/**
	 * Only ever used as the back-entry flag for the first listing in onCreate; readArguments sets
	 * it true when a saved root was found.
	 */
	public boolean limitSize = false;
	
	public OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {   
			ClickTracer.enterItemClick(v, position);
			try {
				TransferTask file = (TransferTask) v.findViewById(R.id.file_name).getTag();
				// Items carry a kind code in url: '0' directory, '1' file, '3' the back entry
				// added by loadFileItems, whose path holds just the current directory's name.
				if(file.getUrl().equals("3")){
					// go up one level: cut off the last path segment only
					int end = currentPath.lastIndexOf(File.separator + file.getPath());
					if (end >= 0) {
						currentPath = currentPath.substring(0, end);
					}
					if(fileType == 1){
						systemRoot = currentPath;
					}else{
						userRoot = currentPath;
					}
					// At rootDir the listing gets no back entry, so the user cannot go above the
					// root.
					if(currentPath.equals(rootDir)){
						adapter.setItems(listDirectory(currentPath));
					}else{
						adapter.setItems(loadFileItems(currentPath, true));
					}
					
					
				}else{
					// The path is extended before knowing whether the item is a directory. For a
					// file it therefore already names that file, and that is the value sent back
					// as the 'path' extra.
					currentPath += File.separator + file.getName();
					if(fileType == 1){
						systemRoot += File.separator + file.getName();
					}else{
						userRoot += File.separator + file.getName();
					}
					File ff = new File(file.getPath());
			
					if(ff.isDirectory()) {  
						adapter.setItems(loadFileItems(currentPath, true));
					}else{
						Intent data = new Intent();
						data.putExtra("path", currentPath);
						// RESULT_OK with the chosen path ends the picker; the calling activity
						// reads it from the 'path' extra.
						getActivity().setResult(Activity.RESULT_OK,data);
						getActivity().finish();
					}
				}
			} finally {
				ClickTracer.exitItemClick();
			}
		}
	};

	public FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			// Directories always pass so they can be browsed; files must be no larger than
			// maxFileSize and end in an allowed suffix.
			if (file.isDirectory()) {
				return true;
			}
			if (maxFileSize < file.length()) {
				return false;
			}
			int index = file.getName().lastIndexOf(".");
			// index > 0 rejects names with no dot and names whose only dot is the first character.
			// For example, report.PDF gives .PDF, which is not in the list.
			if (index > 0) {
				String suffix = file.getName().substring(index);
				if (allowedExtensions.contains(suffix)) {
					return true;
				}
			}
			return false;
		}

	};

	public List<TransferTask> listDirectory(String path) {
		return loadFileItems(path, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		if(view==null) {
			view = getView();
		}
		fileList = (ListView) view.findViewById(R.id.filelist);
		
		fileList.setAdapter(adapter);
		
		fileList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
		context = getActivity();
		allowedExtensions.add(".pdf");
		allowedExtensions.add(".xls");
		allowedExtensions.add(".xlsx");
		allowedExtensions.add(".doc");
		allowedExtensions.add(".docx");
		allowedExtensions.add(".ppt");
		allowedExtensions.add(".pptx");
		if(fileType==1){
			List<TransferTask> files = loadFileItems(currentPath, limitSize);
			adapter = new FileAdapter(context, files);
		}else{
			List<TransferTask> files = loadFileItems(currentPath, limitSize);
			adapter = new FileAdapter(context, files);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.search_files, container,false);
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public List<TransferTask> loadFileItems(String directory, boolean backEntry) {
		List<TransferTask> items = new ArrayList<>();
		File current = new File(directory);
		// listFiles returns null for a path that is not a readable directory, leaving only the
		// back entry if one is asked for; entries come in whatever order the file system gives.
		File[] files = current.listFiles(fileFilter);
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				TransferTask item = new TransferTask();
				item.setName(file.getName());
				item.setPath(file.getPath());
				if (file.isDirectory()) {
					item.setUrl("0");
				}else{
					item.setUrl("1");
				}
				items.add(item);
			}
		}
		if (backEntry) {
			TransferTask backItem = new TransferTask();
			backItem.setName(getResources().getString(R.string.go_back));
			backItem.setUrl("3");
			backItem.setPath(current.getName());
			// Inserted at index 0 so the back entry heads the list; reading its label needs the
			// fragment attached.
			items.add(0, backItem);
		}
		return items;
	}
	
	
	public final void readArguments(){
		
		Bundle bundle = getArguments(); 
		if(bundle!=null){
			fileType = bundle.getInt("type");
			if(fileType == 1){
				rootDir = Environment.getRootDirectory().getPath();
				// A blank saved root means a fresh start at rootDir with no back entry; otherwise
				// browsing resumes at the saved root with one.
				if(StringUtil.isBlank(systemRoot)){
					limitSize = false;
					systemRoot = rootDir;
					currentPath = systemRoot;
				}else{
					limitSize = true;
					currentPath = systemRoot;
				}
			}else{
				rootDir = AppConstant.externalStoragePath;
				if(StringUtil.isBlank(userRoot)){
					limitSize = false;
					userRoot = rootDir;
					currentPath = userRoot;
				}else{
					limitSize = true;
					currentPath = userRoot;
				}
			}
		}
	}
}
