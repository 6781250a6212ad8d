/*
 * Offers gallery, camera or cancel, with a header holding a remaining-image counter that the
 * caller keeps in step. Views are inflated and bound in the constructor, so the header and counter
 * setters work before show; onCreate makes the photo directories and styles the window. A tap
 * closes the dialog first and then starts the gallery or the camera through PhotoPickerUtils. For
 * the camera, the returned file path is kept for getPhotoPath.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PhotoPickerUtils;
import com.elbelix.smartbra.utils.Utils;

public class DialogPhotoPicker extends Dialog implements View.OnClickListener{
	private TextView photo;
	private TextView camera;
	private TextView cancel;
	View content;
	private Activity context;
	private View header;
	public static final int MAX_IMG_COUNT = 5;
	public static final int PICTURE_DATA = 111;
	public static final int PHOTO_CROP = 112;
	public static final int CAMERA_DATA = 113;
	/**
	 * Starts at 5 until setPhotoCount or reducePicCount changes it; being private, only this class
	 * writes it.
	 */
	private int imgCount = MAX_IMG_COUNT;
	private TextView count;
	
	private String filePath;

	public DialogPhotoPicker(Activity context) {
		super(context, R.style.bo_mi_dialog);
		this.context = context;
		content = LayoutInflater.from(context).inflate(
				R.layout.dialog_photo_picker, null);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		DirUtils.makeDirs();
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		Utils.setDialogAttributes(context, this, 1f, 0f,
				Gravity.BOTTOM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setHeaderEnable(boolean visible) {
		header.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPhotoCount(int count) {
		this.count.setText("您还可以上传" + count + "张图片");
		imgCount = count;
	}

	public int getImgCount(){
		return imgCount;
	}
	
	/**
	 * Lowers the count by one and rewrites the counter text on each call; no lower bound is
	 * applied here.
	 */
	public void reducePicCount(){
		imgCount--;
		this.count.setText("请您还可以上传" + imgCount + "张图片");
	}
	private void init() {
		photo = (TextView) content.findViewById(R.id.photo);
		camera = (TextView) content.findViewById(R.id.camera);
		cancel = (TextView) content.findViewById(R.id.cancel);
		count = (TextView) content.findViewById(R.id.count);
		header = content.findViewById(R.id.header);
		photo.setOnClickListener(this);
		camera.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
		switch (v.getId()) {
		case R.id.photo:
			PhotoPickerUtils.startGallery(context);
			break;

		case R.id.camera:
			// Stays null until the camera is chosen, and each camera tap replaces it.
			filePath = PhotoPickerUtils.startTakePhoto(context);
			break;
			

		}
	}

	public String getPhotoPath(){
		return filePath;
	}


}
