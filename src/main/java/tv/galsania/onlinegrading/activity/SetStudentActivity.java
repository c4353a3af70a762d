/*
 * Edits an existing student's profile when started with an eid extra, or adds a new student
 * without one, and returns RESULT_OK after a successful save. On create it requests the country
 * and ethnic lists and, for an edit, the student's current info. The info and country results can
 * arrive in either order, and onResult fills the fields that need both in whichever callback comes
 * second. onEvent applies country and nationality choices delivered as EventBus map events; photos
 * come through ChangeFaceDialog, ImageCropper and onActivityResult, and the birth date through a
 * DatePickerDialog. The OK button validates each field in turn, copying it into setStudentRequest,
 * and sends only when all pass.
 */
package tv.galsania.onlinegrading.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import jalrovio.imagecropper.ImageCropper;
import jalrovio.util.FileUtil;

import com.squareup.picasso.Picasso;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.dialog.ChangeFaceDialog;
import tv.galsania.onlinegrading.dialog.ChangeFaceDialog.ChangeFaceEvent;
import tv.galsania.onlinegrading.dialog2.SelectOptionDialog;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultCode;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultListener;
import tv.galsania.onlinegrading.struct.impl.StructCountries;
import tv.galsania.onlinegrading.struct.impl.StructEthnic;
import tv.galsania.onlinegrading.struct.impl.StructSetStudent;
import tv.galsania.onlinegrading.struct.impl.StructStudentInfo;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_set_student)
public class SetStudentActivity extends BusBaseActivity implements View.OnClickListener, ResultListener {
	private static final int REQUEST_PICK_PHOTO = 1;
	@InjectView(R.id.photo)
	ImageView photoView;
	@InjectView(R.id.select_photo)
	View selectPhotoView;
	@InjectView(R.id.name)
	EditText nameEdit;
	@InjectView(R.id.sex)
	RadioGroup sexGroup;
	@InjectView(R.id.phone)
	EditText phoneEdit;
	@InjectView(R.id.identify)
	EditText identifyEdit;
	@InjectView(R.id.id_label)
	TextView idLabelView;
	@InjectView(R.id.country)
	TextView countryView;
	@InjectView(R.id.nationality)
	TextView nationalityView;

	@InjectView(R.id.birth)
	TextView birthView;
	@InjectView(R.id.address)
	EditText addressEdit;
	@InjectView(R.id.ok)
	TextView okButton;
	@InjectView(R.id.tip)
	TextView tipView;
	@Inject
	TipBar messenger;
	@Inject
	StructCountries countriesRequest;
	@Inject
	StructEthnic ethnicRequest;

	@InjectView(R.id.wait)
	LoadingProgress loadingProgress;
	@InjectView(R.id.line_nationality)
	View nationalityLineView;
	@InjectView(R.id.layout_nationality)
	View nationalityLayout;
	@InjectView(R.id.mail_country)
	TextView mailCountryView;
	/**
	 * Null means adding a new student; it decides whether a photo is mandatory and which success
	 * message is shown.
	 */
	String studentEid;
	StructSetStudent setStudentRequest = new StructSetStudent();
	StructStudentInfo studentInfoRequest = new StructStudentInfo();
	private ImageCropper imageCropper = new ImageCropper();
	private DatePickerDialog.OnDateSetListener dateSetListener = new SetStudentDateSetListener(SetStudentActivity.this);

	private void onCreateEvent(@Observes OnCreateEvent event) {
		setTitleRes(R.string.student_edit);
		studentEid = getIntent().getStringExtra("eid");
		messenger.setLabel(tipView);
		// Registered here and unregistered in onDestroyEvent; the onEvent methods receive events
		// only while registered.
		EventBus.getDefault().register(this);
		okButton.setOnClickListener(this);
		countryView.setOnClickListener(this);
		nationalityView.setOnClickListener(this);
		selectPhotoView.setOnClickListener(this);
		mailCountryView.setOnClickListener(this);
		birthView.setOnClickListener(this);
		setStudentRequest.addOnResultListener(this);
		studentInfoRequest.addOnResultListener(this);
		countriesRequest.addOnResultListener(this);
		ethnicRequest.addOnResultListener(this);
		// Both lists are requested for adds and edits alike, because the country and nationality
		// choices and the mail-country lookup read them.
		countriesRequest.request();
		ethnicRequest.request();
		// Only an edit loads existing info and shows progress; the eid set on setStudentRequest
		// marks the save as an update.
		if (studentEid != null) {
			setStudentRequest.setEid(studentEid);
			studentInfoRequest.setId(studentEid);
			studentInfoRequest.request();
			loadingProgress.show();
		}

		// Crops to 295 by 413, a width-to-height ratio of about 1 to 1.4, with the same minimum
		// size, writing into a temp file.
		imageCropper.setAspectRatio(295, 413).setOutputSize(295, 413).setMinSize(295, 413)
				.setOutputPath(FileUtil.getTempFile(this, "temp", true).getAbsolutePath());
	}

	private void onDestroyEvent(@Observes OnDestroyEvent event) {
		messenger.cancelHide();
		EventBus.getDefault().unregister(this);
		setStudentRequest.removeOnResultListener(this);
		studentInfoRequest.removeOnResultListener(this);
		countriesRequest.removeOnResultListener(this);
		ethnicRequest.removeOnResultListener(this);
	}

	public void onEvent(HashMap<String, String> map) {
		String country = map.get("country");
		String nationality = map.get("nationality");
		String mail = map.get("mail");
		// A country without the mail key is the residence country, so the nationality that depends
		// on it is cleared and the id label updated; with mail present only the mail country
		// changes.
		if (country != null && mail == null) {
			countryView.setText(country);
			nationalityView.setText("");
			updateIdentifyLabel(isHomeCountry(country));
		} else if (country != null) {
			mailCountryView.setText(country);
		} else if (nationality != null) {
			nationalityView.setText(nationality);
		}
	}

	public void onEvent(ChangeFaceEvent event) {
		// The take-picture action goes to pickFromAlbum and the select-image action to
		// pickFromFile; other types are ignored.
		if (event.type == ChangeFaceDialog.ACTION_TAKE_PICTURE) {
			imageCropper.pickFromAlbum(SetStudentActivity.this);
		} else if (event.type == ChangeFaceDialog.ACTION_SELECT_IMAGE) {
			imageCropper.pickFromFile(SetStudentActivity.this);
		}
	}

	/**
	 * The home country shows the first identity label and the nationality row; any other country
	 * switches the label and hides the row.
	 */
	private void updateIdentifyLabel(boolean isHome) {
		idLabelView.setText(isHome ? R.string.student_identify : R.string.student_identify_2);
		nationalityLineView.setVisibility(isHome ? View.VISIBLE : View.GONE);
		nationalityLayout.setVisibility(isHome ? View.VISIBLE : View.GONE);
	}

	// the first entry of the country list is the home country
	private boolean isHomeCountry(String country) {
		// Needs countriesRequest.mBean loaded with at least one entry; the match is exact and
		// case-sensitive.
		return country.equals(countriesRequest.mBean.datas.get(0).country);
	}

	@Override
	public void onResult(BaseStruct struct, ResultCode code, String message) {
		// Each branch hides progress before checking the code, so a failure also ends the spinner.
		if (struct == studentInfoRequest) {
			loadingProgress.hide();
			if (code == ResultCode.Success) {
				nameEdit.setText(studentInfoRequest.mBean.datas.truename);
				phoneEdit.setText(studentInfoRequest.mBean.datas.phone);
				identifyEdit.setText(studentInfoRequest.mBean.datas.idcard);
				// The sex code maps 1 to male and 2 to female; any other value, or text that does
				// not parse, leaves both buttons unchecked.
				int sex = 0;
				try {
					sex = Integer.valueOf(studentInfoRequest.mBean.datas.sex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sex == 1) {
					sexGroup.check(R.id.sex_male);
				} else if (sex == 2) {
					sexGroup.check(R.id.sex_female);
				}
				countryView.setText(studentInfoRequest.mBean.datas.nationality);
				nationalityView.setText(studentInfoRequest.mBean.datas.ethnic);
				// If the country list has not arrived yet, the countriesRequest branch below
				// updates the label later instead.
				if (countriesRequest.isNew()) {
					updateIdentifyLabel(isHomeCountry(studentInfoRequest.mBean.datas.nationality));
				}
				// Gives "" until the country list has loaded; the countries branch sets it again
				// then.
				mailCountryView.setText(countryNameByCtid(studentInfoRequest.mBean.datas.ctid));
				try {
					// Any exception from the load is caught, leaving the photo view as it was.
					Picasso.with(SetStudentActivity.this).load(studentInfoRequest.mBean.datas.photo).resize(photoView.getWidth(), photoView.getHeight())
							.centerInside().into(photoView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Parsing then re-formatting normalises the text, e.g. "2001-3-5" parses
					// leniently and shows as "2001-03-05"; on failure the field keeps its previous
					// text.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date date = format.parse(studentInfoRequest.mBean.datas.birthday);
					birthView.setText(format.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				addressEdit.setText(studentInfoRequest.mBean.datas.address);

			} else {
				messenger.show(message);
			}

		} else if (struct == setStudentRequest) {
			loadingProgress.hide();
			if (code == ResultCode.Success) {
				// The message depends on whether this was an add or an edit; finishing with
				// RESULT_OK lets the caller react to the change.
				Toast.makeText(SetStudentActivity.this, studentEid == null ? R.string.student_add_success : R.string.student_set_success,
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				messenger.show(message);
			}
		} else if (struct == countriesRequest && code == ResultCode.Success) {
			// Runs the lookups deferred from the student info branch when that info arrived first.
			if (studentInfoRequest.isNew()) {
				mailCountryView.setText(countryNameByCtid(studentInfoRequest.mBean.datas.ctid));
				updateIdentifyLabel(isHomeCountry(studentInfoRequest.mBean.datas.nationality));
			}
		}
	}


	/**
	 * Linear search returning the first match; gives "" when the list is not loaded or no item has
	 * that ctid.
	 */
	String countryNameByCtid(String ctid) {
		String name = "";
		if (countriesRequest.isNew()) {
			for (StructCountries.StructBean.ItemBean item : countriesRequest.mBean.datas) {
				if (item.ctid.equals(ctid)) {
					name = item.country;
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Reverse of countryNameByCtid, also returning "" when nothing matches; setMailCountry
	 * receives whatever this returns.
	 */
	String ctidByCountryName(String name) {
		String ctid = "";
		if (countriesRequest.isNew()) {
			for (StructCountries.StructBean.ItemBean item : countriesRequest.mBean.datas) {
				if (item.country.equals(name)) {
					ctid = item.ctid;
					break;
				}
			}
		}
		return ctid;
	}

	private String[] readLinesFromRaw(int resId) {
		try {
			Resources res = getResources();
			InputStream is = res.openRawResource(resId);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String data = new String(buffer);
			return data.split("\n|\r\n|\r");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == countryView) {
			// Tapping before the country list has loaded does nothing.
			if (countriesRequest.isNew()) {
				SelectOptionDialog dialog = new SelectOptionDialog();
				Bundle args = new Bundle();
				args.putString("key", "country");
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "country");
			}

		} else if (v == mailCountryView) {
			if (countriesRequest.isNew()) {
				SelectOptionDialog dialog = new SelectOptionDialog();
				Bundle args = new Bundle();
				args.putString("key", "country");
				// The extra mail argument is the only difference from the residence-country
				// dialog; onEvent tells the two results apart by a mail key.
				args.putString("mail", "mail");
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "country");
			}
		} else if (v == nationalityView) {
			// Nationality can be picked only once both lists are loaded, a country is chosen and
			// it is the home country.
			if (countriesRequest.isNew() && ethnicRequest.isNew()) {
				String country = countryView.getText().toString();
				if (country.length() != 0) {
					if (isHomeCountry(country)) {
						SelectOptionDialog dialog = new SelectOptionDialog();
						Bundle args = new Bundle();
						args.putString("key", "nationality");
						dialog.setArguments(args);
						dialog.show(getSupportFragmentManager(), "nationality");
					}

				}
			}

		} else if (v == selectPhotoView) {

			new ChangeFaceDialog(this, ChangeFaceDialog.TYPE_IMAGE).show();
		} else if (v == birthView) {
			// The picker starts at the current birth date, or at today when the field is empty or
			// unparsable.
			String ageString = birthView.getText().toString();
			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(ageString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();

			if (date != null) {
				calendar.setTime(date);
			}
			// Calendar months are zero-based, the form DatePickerDialog takes.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
		} else if (v == okButton) {
			// The whole chain needs the country list, since isHomeCountry and ctidByCountryName
			// read it.
			if (countriesRequest.isNew()) {
				// A photo is mandatory only when adding; an edit may be saved without choosing a
				// new one.
				if (studentEid == null && setStudentRequest.getPhoto() == null) {
					Toast.makeText(SetStudentActivity.this, R.string.student_photo_empty, Toast.LENGTH_SHORT).show();
				} else {
					String name = nameEdit.getText().toString();
					if (name.length() == 0) {
						Toast.makeText(SetStudentActivity.this, R.string.student_name_empty, Toast.LENGTH_SHORT).show();
						nameEdit.requestFocus();
					} else {
						setStudentRequest.setTruename(name);
						// -1 means no button is checked; male sends 1 and female 2, the same codes
						// the loader maps back.
						int checkedId = sexGroup.getCheckedRadioButtonId();
						if (checkedId == -1) {
							Toast.makeText(SetStudentActivity.this, R.string.student_sex_empty, Toast.LENGTH_SHORT).show();
						} else {
							setStudentRequest.setSex(checkedId == R.id.sex_male ? 1 : 2);
							String phone = phoneEdit.getText().toString();
							if (phone.length() == 0) {
								Toast.makeText(SetStudentActivity.this, R.string.student_phone_empty, Toast.LENGTH_SHORT).show();
							} else {
								setStudentRequest.setPhone(phone);
								String identify = identifyEdit.getText().toString();
								if (identify.length() == 0) {
									Toast.makeText(SetStudentActivity.this, R.string.student_identify_empty, Toast.LENGTH_SHORT).show();
								} else {
									setStudentRequest.setIdcard(identify);
									String country = countryView.getText().toString();
									if (country.length() == 0) {
										Toast.makeText(SetStudentActivity.this, R.string.student_country_empty, Toast.LENGTH_SHORT).show();
									} else {
										setStudentRequest.setNationality(country);
										String nationality = nationalityView.getText().toString();
										// Nationality is required only for the home country; for
										// any other country an empty value is sent as the ethnic
										// field.
										if (isHomeCountry(country) && nationality.length() == 0) {
											Toast.makeText(SetStudentActivity.this, R.string.student_nationality_empty, Toast.LENGTH_SHORT)
													.show();
										} else {
											setStudentRequest.setEthnic(nationality);
											String birth = birthView.getText().toString();
											if (birth.length() == 0) {
												Toast.makeText(SetStudentActivity.this, R.string.student_age_empty, Toast.LENGTH_SHORT).show();
											} else {
												setStudentRequest.setBirthday(birthView.getText().toString());
												String mailCountry = mailCountryView.getText().toString();
												if (mailCountry.length() == 0) {
													Toast.makeText(SetStudentActivity.this, R.string.student_mail_country_empty,
															Toast.LENGTH_SHORT).show();
												} else {
													// The mail country is sent as its ctid, not its
													// display name.
													setStudentRequest.setMailCountry(ctidByCountryName(mailCountry));
													String address = addressEdit.getText().toString();
													if (address.length() == 0) {
														Toast.makeText(SetStudentActivity.this, R.string.student_address_empty,
																Toast.LENGTH_SHORT).show();
													} else {
														setStudentRequest.setAddress(address);
														// Fields are set one by one as they pass, so an
														// earlier failed attempt can leave some values on
														// the request until the next try overwrites them.
														setStudentRequest.request();
														loadingProgress.show();
													}
												}
											}
										}

									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-null uri from handleResult is taken as the finished crop.
		Uri uri = imageCropper.handleResult(this, requestCode, resultCode, data);
		if (uri != null) {
			try {
				Picasso.with(SetStudentActivity.this).load(uri).resize(photoView.getWidth(), photoView.getHeight()).centerInside().into(photoView);
				// Set after the load, so an exception from Picasso leaves no photo on the request
				// and the new-student photo check keeps failing.
				setStudentRequest.setPhoto(new File(uri.getPath()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((requestCode == ImageCropper.REQUEST_PICK || requestCode == ImageCropper.REQUEST_CAPTURE) && resultCode == RESULT_OK && imageCropper.getResultState() < 0) {
			Toast.makeText(this, R.string.student_photo_not_match, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other orientation, a null file
	 * or a read error gives 0.
	 */
	public static int readPhotoRotation(File file) {
		int degree = 0;
		if (file != null) {
			ExifInterface exifInterface = null;
			try {
				exifInterface = new ExifInterface(file.getAbsolutePath());
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return degree;
	}
}
