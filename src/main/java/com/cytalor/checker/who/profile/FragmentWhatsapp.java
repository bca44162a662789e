package com.cytalor.checker.who.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import profile.visitor.fb.fbook.stalker.R;

public class FragmentWhatsapp extends android.support.v4.app.Fragment {

	ArrayList<ProfileRecord> photoFiles;
	HashMap<String, String> seenNames;
	ArrayList<ProfileRecord> uniquePhotos;
	ArrayList<ProfileItem> contacts;
	GridView gridView;
	public int visibleLimit = 5;
	Dialog noUsersDialog;
	TextView nameText, numberText;
	Dialog loadingDialog;

	String photoDirectory;
	UserPrefs session;
	PhotoAdapter adapter;
	PagerTabsActivity activity;
	List<Integer> shuffledIndexes;
	String defaultImagePath = "drawable/user_image";

	public native String last();
	public native String last1();

	public Dialog createProgressDialog() {

		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_progress);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView percentText = (TextView) dialog.findViewById(R.id.text_per);
		TextView txt = (TextView) dialog.findViewById(R.id.text_wait);
		txt.setText("PLEASE WAIT DOWNLAODING FILES");
		percentText.setVisibility(View.GONE);
		return dialog;
	}

	public class PhotoLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			scanDirectory(photoDirectory);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// the photos are matched once the scan has found them
			matchPhotosToContacts();
			gridView.invalidateViews();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}
	}

	/*
	 * Loads the phone contacts of the account type selected by the native
	 * query parts into contacts: name, number, the thumbnail path as user id
	 * and the photo uri (or the default image when there is none).
	 */
	public void loadContacts() {
		contacts = new ArrayList<ProfileItem>();	
		Cursor c = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.RawContacts.ACCOUNT_TYPE + last(),
				new String[] { last1() }, null);

		while (c.moveToNext()) {

			String name = c.getString(c
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			String number = c
					.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			ProfileItem tempItem = new ProfileItem();

			String photoThumbUri = c
					.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

			String photoUri = c
					.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

			if (photoThumbUri != null) {
				Uri thumbUri = Uri.parse(photoThumbUri);
				File file = new File(thumbUri.getPath());

				System.out.println("url " + file.getAbsolutePath());
				tempItem.setUserId(file.getAbsolutePath());
			}
			tempItem.setName(name);
			tempItem.setEmail(number);
			if (photoUri != null) {
				tempItem.setPhotoUri(Uri.parse(photoUri));
			} else {
				tempItem.setPhotoUri(Uri.parse(defaultImagePath));
			}
			contacts.add(tempItem);
			System.out.println(".................." + number);
		}
		c.close();
	}

	// Uses a found profile photo whose file name contains the contact's name.
	public void matchPhotosToContacts() {
		if (contacts != null && contacts.size() > 0 && photoFiles != null
				&& photoFiles.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				for (int j = 0; j < photoFiles.size(); j++) {
					if (photoFiles.get(j).getBody()
							.contains(contacts.get(i).getName())) {
						contacts.get(i).setPhotoUri(
								Uri.parse(photoFiles.get(j).getTitle()));
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout5, null);

		photoDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/WhatsApp/Media/WhatsApp Profile Photos";

		contacts = new ArrayList<ProfileItem>();
		activity = (PagerTabsActivity) getActivity();
		session = new UserPrefs(getActivity());
		gridView = (GridView) view.findViewById(R.id.player_list5);

		return view;

	}

	@SuppressLint("InflateParams")
	public class PhotoAdapter extends BaseAdapter {

		private Context context;

		public PhotoAdapter(Context context) {

			this.context = context;
		}

		public ProfileItem getContact(int position) {
			return contacts.get(position);
		}

		@Override
		public int getCount() {
			int listSize;
			if (contacts.size() > visibleLimit)
				listSize = visibleLimit;
			else
				listSize = contacts.size();
			return listSize;
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);

			}

			ImageView photoView = (ImageView) convertView
					.findViewById(R.id.imageview_player);
			nameText = (TextView) convertView.findViewById(R.id.user_txtname);
			numberText = (TextView) convertView.findViewById(R.id.txtnumber);
			numberText.setText(String.valueOf(position + 1));

			if (position >= 5) {
				nameText.setText(contacts.get(position).getName());
				if (!contacts.get(position).getPhotoUri().toString()
						.contains("user_image")) {
					photoView.setImageURI(contacts.get(position).getPhotoUri());
				} else {
					photoView.setImageResource(R.drawable.user_image);
				}
			} else {
				nameText.setText(contacts.get(position).getName());
				if (!contacts.get(position).getPhotoUri().toString()
						.contains("user_image")) {
					photoView.setImageURI(contacts.get(position).getPhotoUri());
				} else {
					photoView.setImageResource(R.drawable.user_image);
				}
			}

			return convertView;
		}

	}

	// Collects the image files of the directory and keeps one per modification time.
	public void scanDirectory(String directoryName) {

		File directory = new File(directoryName);

		File[] files = directory.listFiles(new FileFilter() {

			private final List<String> allowedExtensions = Arrays.asList(
					"jpeg", "jpg", "png", "bmp", "gif");

			@Override
			public boolean accept(File file) {

				String filename = file.getPath();
				String ext = filename.substring(filename.lastIndexOf(".") + 1);
				return allowedExtensions.contains(ext);
			}
		});
		photoFiles = new ArrayList<ProfileRecord>();
		if (files != null && files.length > 0) {

			for (File file : files) {
				ProfileRecord photoRecord = new ProfileRecord();
				photoRecord.setBody(file.getName());

				photoRecord.setTitle(file.getAbsolutePath());
				photoRecord.setRecordId(file.lastModified());
				photoRecord.setDuration(file.length() / 1024);
				photoFiles.add(photoRecord);

			}
		}

		Collections.sort(photoFiles, new PersonComparator());
		Collections.reverse(photoFiles);
		for (int i = 0; i < photoFiles.size(); i++) {
			if (!seenNames.containsKey(photoFiles.get(i).getRecordId()
					.toString())) {
				seenNames.put(photoFiles.get(i).getRecordId().toString(),
						photoFiles.get(i).getRecordId().toString());
				uniquePhotos.add(photoFiles.get(i));
			}
		}
		for (int i = 0; i < photoFiles.size(); i++) {
			Log.e("name", "name" + photoFiles.get(i).getBody());
		}
		Log.e("name", "-----------------");
		for (int i = 0; i < uniquePhotos.size(); i++) {
			Log.e("name", "name" + uniquePhotos.get(i).getBody());
		}
	}

	public void loadMore() {
		if (contacts.size() > 0) {
			if (contacts.size() > visibleLimit) {
				visibleLimit = visibleLimit + 5;
				adapter.notifyDataSetChanged();
				gridView.post(new Runnable() {
					@Override
					public void run() {
						// Select the last row so it will scroll into view...
						gridView.setSelection(adapter.getCount() - 1);
					}
				});
			} else if (visibleLimit == contacts.size()) {
			} else {
				String text = getActivity().getResources()
						.getString(R.string.no_users);
				showNoUsersDialog(text);
				noUsersDialog.show();
				visibleLimit = contacts.size();
				adapter.notifyDataSetChanged();
				gridView.post(new Runnable() {
					@Override
					public void run() {
						// Select the last row so it will scroll into view...
						gridView.setSelection(adapter.getCount() - 1);
					}
				});
			}
		} else {
			String text = getActivity().getResources()
					.getString(R.string.no_users);
			showNoUsersDialog(text);
			noUsersDialog.show();
		}
	}

	public void setupGrid() {
		seenNames = new HashMap<String, String>();
		uniquePhotos = new ArrayList<ProfileRecord>();
		loadingDialog = this.createProgressDialog();
		new PhotoLoadTask().execute();

		loadContacts();
		shuffledIndexes = AppUtils.range(0, contacts.size() - 1);
		for (int i = 0; i < contacts.size(); i++) {
			ProfileItem items = new ProfileItem();
			items.setEmail("");
			items.setName("");
			items.setPhotoUri(null);
			AppUtils.items.add(items);
		}
		

		for (int i = 0; i < contacts.size(); i++) {
			AppUtils.items.get(i).setName(
					contacts.get(shuffledIndexes.get(i)).getName());
			AppUtils.items.get(i).setEmail(
					contacts.get(shuffledIndexes.get(i)).getEmail());
			AppUtils.items.get(i).setPhotoUri(
					contacts.get(shuffledIndexes.get(i)).getPhotoUri());
		}

		if (contacts.size() > 0) {
			Log.e("size", "size " + contacts.size());
			adapter = new PhotoAdapter(getActivity());
			gridView.setAdapter(adapter);
		} else {
			String text = getActivity().getResources()
					.getString(R.string.no_users);
			showNoUsersDialog(text);
			noUsersDialog.show();
		}

	}

	public void showNoUsersDialog(String message) {
		noUsersDialog = new Dialog(getActivity());
		noUsersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noUsersDialog.setCanceledOnTouchOutside(false);
		noUsersDialog.setCancelable(false);
		noUsersDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		noUsersDialog.setContentView(R.layout.dialog_no_users);

		TextView dialogText = (TextView) noUsersDialog
				.findViewById(R.id.dialog_text);
		dialogText.setText(message);

		View dialogButton = noUsersDialog.findViewById(R.id.dialog_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close dialog
				noUsersDialog.dismiss();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
