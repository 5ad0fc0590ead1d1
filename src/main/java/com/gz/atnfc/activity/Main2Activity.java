package com.gz.atnfc.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.gz.atnfc.R;
import com.gz.atnfc.calibration.LimitTable;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.fragment.DeviceInfoFragment;
import com.gz.atnfc.util.AppUtils;

import java.util.Arrays;

public class Main2Activity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * These are static, so they outlive this activity instance and are shared with other classes.
	 * saveTagData overwrites them from each tag that is read.
	 */
	public static Record.Params sensorSpecification; // generated object
	public static LimitTable sensorCustom; // custom limits object
	public static Record.Info sensorDetails; // generated object
	public static SharedPreferences brandPreferences;
	/**
	 * There is one entry per validated parameter, and true means that parameter is out of range.
	 */
	public static boolean[] sensorFlags; // Values out of range
	public static ViewPager viewPager;
	NfcAdapter nfcAdapter;
	public static Resources resources;
	private SectionsPagerAdapter sectionsAdapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * The configuration area starts at block 32 and spans 4 blocks, ending just before the limits
	 * block at 36.
	 */
	private static int blockStart = 32; // block start address
	private static int blockLength = 4; // block length
	/**
	 * This value is passed unchanged to every readBlocks call.
	 */
	private static boolean checkFlag=true; // flag passed to every block read

	public Main2Activity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static preferences and resources must be set before the AppUtils calls and
		// restoreFromIntent, which validates with resources.
		brandPreferences = getSharedPreferences("BrandSettings", MODE_PRIVATE);
		resources = getResources();
		// Get the NFC adapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		AppUtils.applyThemeTitleAndColor(brandPreferences, this, getResources());
		AppUtils.showNfcDisabledDialog(nfcAdapter,getResources(),this);
		setContentView(R.layout.activity_main2);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setCollapsible(false);
		// The sensor objects come only from this intent's extras. Without them, the static fields
		// keep whatever values they held before.
		Intent intent= getIntent();
		restoreFromIntent(intent);
		// Create the adapter that will return a fragment for each of the
		// three primary sections of the activity.
		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(sectionsAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// attaching on navigation listener
		NavigationView navigationView = (NavigationView) findViewById(R.id.menulaterale);
		navigationView.setNavigationItemSelectedListener(this);
		// setup the color of the navigation drawer header
		AppUtils.applyDrawerHeaderColor(navigationView.getHeaderView(0),brandPreferences);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		ActionBar actionBar =getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toolbar_main2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
			case R.id.action_save: {
				// Any set validation flag blocks saving. The warning dialog is shown and the pager
				// switches to tab 2, the DATA page, where the values can be corrected.
				sensorFlags = NfcFileHelper.validateParams(sensorSpecification, resources);
				// If all flags are false continue to dsave
				if (!AppUtils.hasAnyFlagSet(sensorFlags)) {
					LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = li.inflate(R.layout.error_edittext, null);
					final TextInputLayout tiLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
					final EditText editText = (EditText) view.findViewById(R.id.edit_text_name);
					//edit text get the file name as prefill value of the name
					if (sensorDetails.getFileName().length()>0) {
						// The prefill drops the last four characters of the stored file name.
						editText.setText(sensorDetails.getFileName().substring(0,sensorDetails.getFileName().length()-4));
					}
					// This is a one-element array so the anonymous listeners can update the flag.
					// It changes only when the text is edited, so a prefilled name is judged only
					// by the length > 0 test on confirm.
					final boolean[] isNameError = {false}; // capture error check
					new MaterialStyledDialog.Builder(Main2Activity.this)
							.setTitle(getResources().getString(R.string.SaveConf_title))
							.setDescription(getResources().getString(R.string.saveConf_descrp))
							.setIcon(Integer.valueOf(R.drawable.ic_save_white_24dp))
							.withDarkerOverlay(Boolean.valueOf(false))
							.setCustomView(editText)
							.withDialogAnimation(Boolean.valueOf(true))
							.withDivider(Boolean.valueOf(true))
							.withIconAnimation(Boolean.valueOf(false))
							.autoDismiss(false)
							.setPositiveText(getResources().getString(R.string.confirm))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									//if is valid go here
									if (!isNameError[0] && editText.getText().toString().length()>0) {
										NfcFileHelper.saveRecord(editText.getText().toString(), sensorSpecification, sensorDetails,  Main2Activity.this, resources);
										dialog.dismiss();
									}
								}
							})
							.setNegativeText(resources.getString(R.string.cancel))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							})
							.show();
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							// check minimum length
							if (editText.getText().toString().length() > 20 || editText.getText().toString().length() == 0) {
								tiLayout.setError(resources.getString(R.string.configNameError));
								isNameError[0] = true;
							} else {
								tiLayout.setErrorEnabled(false);
								isNameError[0] = false; // error check to false
							}
						}
						@Override
						public void afterTextChanged(Editable editable) {
							// .. this's not important
						}
					});

				} else {
					AppUtils.buildWarningDialog(Main2Activity.this,resources).show();
					viewPager.setCurrentItem(2);
				}
				break;
			}

			case R.id.action_label: {
				viewPager.setCurrentItem(2);
				final boolean[] isNameError = {false}; // capture error check
				LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.error_edittext, null);
				final TextInputLayout tiLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
				final EditText editText = (EditText) view.findViewById(R.id.edit_text_name);
				new MaterialStyledDialog.Builder(Main2Activity.this)
						.setTitle(getResources().getString(R.string.personal_id))
						.setDescription(getResources().getString(R.string.personal_id_descr))
						.withDarkerOverlay(Boolean.valueOf(false))
						.setCustomView(editText)
						.setIcon(Integer.valueOf(R.drawable.ic_label_white_24dp))
						.autoDismiss(false)
						.setNegativeText(resources.getString(R.string.cancel))
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.setPositiveText(getResources().getString(R.string.confirm))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
								//if is valid go here
								if (!isNameError[0] && editText.getText().toString().length()>0) {
									// The entered label is stored as the personal ID, the same
									// field filled from comment bytes 1 to 20 when a tag is read.
									sensorDetails.setPersonalId(editText.getText().toString());
									dialog.dismiss();
									viewPager.setCurrentItem(0); // send to the default tab
								}

							}
						})
						.show();
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						// check minimum length
						if (editText.getText().toString().length() > 20 || editText.getText().toString().length() == 0) {
							tiLayout.setError(resources.getString(R.string.configNameError));
							isNameError[0] = true;
						} else {
							tiLayout.setErrorEnabled(false);
							isNameError[0] = false; // error check to false
						}
					}

					@Override
					public void afterTextChanged(Editable editable) {
						// .. this's not important
					}
				});


				break;
			}
		}

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		Intent intent;
		int id = item.getItemId();

		if (id == R.id.nav_openconf) {

			// Build the file picker dialog
			// Show user dialog
			new MaterialStyledDialog.Builder(Main2Activity.this)
					.setTitle(getResources().getString(R.string.OpenConf_Title))
					.setDescription(getResources().getString(R.string.OpenConf_description))
					.setIcon(Integer.valueOf(R.drawable.mimetype_configuration))
					.setHeaderColor(R.color.colorPrimary)
					.setPositiveText(R.string.confirm)
					.withDialogAnimation(Boolean.valueOf(true))
					.withDivider(Boolean.valueOf(true))
					.withIconAnimation(Boolean.valueOf(true))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
							openConfFile();
						}
					}).setNegativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
					dialog.dismiss();
				}
			}).show();

		} else {


			// This chain and the one below are separate ifs. Their item ids differ, so at most one
			// branch runs per selection.
			if (id == R.id.nav_save) {
				sensorFlags = NfcFileHelper.validateParams(sensorSpecification, resources);
				// If all flags are false continue to dsave
				if (!AppUtils.hasAnyFlagSet(sensorFlags)) {
					LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = li.inflate(R.layout.error_edittext, null);
					final TextInputLayout tiLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
					final EditText editText = (EditText) view.findViewById(R.id.edit_text_name);
					//edit text get the file name as prefill value of the name
					if (sensorDetails.getFileName().length()>0) {
						editText.setText(sensorDetails.getFileName().substring(0,sensorDetails.getFileName().length()-4));
					}
					final boolean[] isNameError = {false}; // capture error check
					new MaterialStyledDialog.Builder(Main2Activity.this)
							.setTitle(getResources().getString(R.string.SaveConf_title))
							.setDescription(getResources().getString(R.string.saveConf_descrp))
							.setIcon(Integer.valueOf(R.drawable.ic_save_white_24dp))
							.withDarkerOverlay(Boolean.valueOf(false))
							.setCustomView(editText)
							.withDialogAnimation(Boolean.valueOf(true))
							.withDivider(Boolean.valueOf(true))
							.withIconAnimation(Boolean.valueOf(false))
							.autoDismiss(false)
							.setPositiveText(getResources().getString(R.string.confirm))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									//if is valid go here
									if (!isNameError[0] && editText.getText().toString().length()>0) {
										NfcFileHelper.saveRecord(editText.getText().toString(), sensorSpecification, sensorDetails,  Main2Activity.this, resources);
										dialog.dismiss();
									}
								}
							})
							.setNegativeText(resources.getString(R.string.cancel))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							})
							.show();
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							// check minimum length
							if (editText.getText().toString().length() > 20 || editText.getText().toString().length() == 0) {
								tiLayout.setError(resources.getString(R.string.configNameError));
								isNameError[0] = true;
							} else {
								tiLayout.setErrorEnabled(false);
								isNameError[0] = false; // error check to false
							}
						}
						@Override
						public void afterTextChanged(Editable editable) {
							// .. this's not important
						}
					});

				} else {
					AppUtils.buildWarningDialog(Main2Activity.this,resources).show();
					viewPager.setCurrentItem(2);
				}
			} else if (id == R.id.nav_send) {
				// check if the mode is custom
				int[] customModes={2,12,15}; // index representing the custom option modes
				boolean isCustom = false;
				for (int i=0; i<customModes.length;i++) {
					if (sensorSpecification.getRangeIndex()==customModes[i]) {
						isCustom = true;
						break;
					}
				}
				// A final copy is needed because the anonymous dialog callback captures it.
				final boolean modeFlag = isCustom;
				sensorFlags = NfcFileHelper.validateParams(sensorSpecification, resources);
				if (!AppUtils.hasAnyFlagSet(sensorFlags)) {
					new MaterialStyledDialog.Builder(Main2Activity.this)
							.setTitle(getResources().getString(R.string.send_data_title))
							.setDescription(getResources().getString(R.string.send_data_descrp))
							.setIcon(Integer.valueOf(R.drawable.ic_nfc_white_24dp))
							.setPositiveText(R.string.confirm).withDialogAnimation(Boolean.valueOf(true))
							.withDivider(Boolean.valueOf(true))
							.withIconAnimation(Boolean.valueOf(false))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									if (!modeFlag) {
										Intent sendIntent = new Intent(Main2Activity.this, SendDataActivity.class);
										// add information with limits
										Bundle infoExtras=new Bundle();
										// Both targets receive the same extras: I1 and I2 are the
										// min and max level, and T1 and T2 are the range min and
										// max.
										infoExtras.putInt("I1", sensorSpecification.getMinLevel());
										infoExtras.putInt("I2", sensorSpecification.getMaxLevel());
										// add range limits T1 and T2 from table selection
										infoExtras.putInt("T1", sensorSpecification.getRangeMin());
										infoExtras.putInt("T2", sensorSpecification.getRangeMax());
										// allocate extra and start activity
										sendIntent.putExtras(infoExtras);
										startActivity(sendIntent);
									} else {
										Intent sendIntent = new Intent(Main2Activity.this, CheckCustom.class);
										// add limits
										Bundle infoExtras=new Bundle();
										infoExtras.putInt("I1", sensorSpecification.getMinLevel());
										infoExtras.putInt("I2", sensorSpecification.getMaxLevel());
										// add custom limits T1 and T2
										infoExtras.putInt("T1", sensorSpecification.getRangeMin());
										infoExtras.putInt("T2", sensorSpecification.getRangeMax());
										// allocate extra and start activity
										sendIntent.putExtras(infoExtras);
										startActivity(sendIntent);
									}
								}
							}).setNegativeText(R.string.cancel)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					AppUtils.buildWarningDialog(Main2Activity.this,resources).show();
					viewPager.setCurrentItem(2);
				}
			}

				// This chain is checked for every item except nav_openconf.
				if (id == R.id.nav_about) {
					viewPager.setCurrentItem(0); // send to the default tab
					intent = new Intent(this, com.gz.atnfc.activity.SettingsActivity.class);
					startActivity(intent);
				} else if (id == R.id.share) {
					AppUtils.openShareScreen(this);
				} else if (id == R.id.label) {
					viewPager.setCurrentItem(2);
					final boolean[] isNameError = {false}; // capture error check
					LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = li.inflate(R.layout.error_edittext, null);
					final TextInputLayout tiLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
					final EditText editText = (EditText) view.findViewById(R.id.edit_text_name);
					new MaterialStyledDialog.Builder(Main2Activity.this)
							.setTitle(getResources().getString(R.string.personal_id))
							.setDescription(getResources().getString(R.string.personal_id_descr))
							.withDarkerOverlay(Boolean.valueOf(false))
							.setCustomView(editText)
							.setIcon(Integer.valueOf(R.drawable.ic_label_white_24dp))
							.autoDismiss(false)
							.setNegativeText(resources.getString(R.string.cancel))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							})
							.setPositiveText(getResources().getString(R.string.confirm))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
									//if is valid go here
									if (!isNameError[0] && editText.getText().toString().length()>0) {
										sensorDetails.setPersonalId(editText.getText().toString());
										dialog.dismiss();
										viewPager.setCurrentItem(0); // send to the default tab
									}
								}
							})
							.show();
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							// check minimum length
							if (editText.getText().toString().length() > 20 || editText.getText().toString().length() == 0) {
								tiLayout.setError(resources.getString(R.string.configNameError));
								isNameError[0] = true;
							} else {
								tiLayout.setErrorEnabled(false);
								isNameError[0] = false; // error check to false
							}
						}

						@Override
						public void afterTextChanged(Editable editable) {
							// .. this's not important
						}
					});
				} else if (id == R.id.calibration) {
					viewPager.setCurrentItem(0); // send to the default tab
					intent = new Intent(this, com.gz.atnfc.activity.Calibration.class);
					startActivity(intent);
				}
		}



		// The drawer is closed and true is returned for every item, handled or not.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish this activity. The home intent is started
		// instead.
		startActivity(AppUtils.createHomeIntent());
	}
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			// Positions map to 0 INFO, 1 SEND, 2 DATA. Other classes jump to position 2 for the
			// DATA page and to 0 for the default page.
			switch (position) {
				case 0:
					fragment = new com.gz.atnfc.fragment.DeviceInfoFragment();
					break;
				case 1:
					fragment = new com.gz.atnfc.fragment.SendDataFragment();
					break;
				case 2:
					fragment = new com.gz.atnfc.fragment.DataFragment();
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// This count must match the cases in getItem. A position with no case would yield a
			// null fragment.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "INFO";
				case 1:
					return getResources().getString(R.string.SEND);
				case 2:
					return "DATA";
				default:
					return null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch may only be active while the activity is resumed, so it is enabled
		// here and disabled again in onPause.
		enableNfcDispatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableNfcDispatch();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	/*
	 * This method gets called, when a new Intent gets associated with the current activity instance.
	 * Instead of creating a new activity, onNewIntent will be called. For more information have a look
	 * at the documentation.
	 *
	 * In our case this method gets called, when the user attaches a Tag to the device.
	 */
		super.onNewIntent(intent);
		// The header is blocks 0 to 7. A header whose first byte is not zero is treated as
		// unreadable, and no signature check runs on it.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte[] header, config, limits, name, values, comment;
		String[] techNames = tag.getTechList(); // getting technologies
		header = NfcFileHelper.readBlocks(tag, 0, 8, checkFlag, this);
		// Check if the header is properly generated, readable by the sensor and contains right tech
		int tech;
		if (header != null && header.length > 0 && header[0] == 0) {
			tech = NfcFileHelper.checkTagSignature(techNames, tag, header, this);
		} else {
			Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
			tech = 3;
		}
		// Tech codes: 0 is a matching tag, 1 is the wrong technology or content, 2 is unknown, 3
		// is an unreadable header. The read_err toast for code 3 has already been shown above.
		switch (tech) {
			case 0: // correct tag
				// ready all blocks of configuratoin and load into byte array
				if ((config= NfcFileHelper.readBlocks(tag, blockStart, blockLength,checkFlag,this)) !=null) {
					if ((limits= NfcFileHelper.readBlocks(tag, 36, 3,checkFlag,this))!=null) {
						if ((values= NfcFileHelper.readBlocks(tag,39,2,checkFlag,this))!=null) {
							if ((name= NfcFileHelper.readBlocks(tag,41,4,checkFlag,this))!=null) {
								if ((comment= NfcFileHelper.readBlocks(tag,45,10,checkFlag,this))!=null) {
									saveTagData(config,header,limits,name,values,comment,tag);
								} else {
									Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
					}

				}   else {
					Toast.makeText(getApplicationContext(),R.string.read_err,Toast.LENGTH_SHORT).show();
				}
				break;
			//Device not supported
			case 1: // WRONG TAG CHECK
				// wrong technology or content
				Intent errAct=new Intent(getBaseContext(),ErrorDevice.class);
				startActivity(errAct);
				break;
			case 2: //  UNKNOWN TAGS
				new MaterialStyledDialog.Builder(Main2Activity.this)
						.setTitle(getResources().getString(R.string.warning))
						.setDescription(getResources().getString(R.string.tech_notsupp))
						.setCancelable(Boolean.valueOf(true))
						.withIconAnimation(Boolean.valueOf(true))
						.withIconAnimation(Boolean.valueOf(true))
						.setStyle(Style.HEADER_WITH_ICON)
						.setIcon(Integer.valueOf(R.drawable.ic_warning_white_24dp))
						.setPositiveText("Ok")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).show();
			// Case 2 falls through into this case, which only breaks, so the unknown-tag dialog is
			// the only effect of case 2.
			case 3: // header could not be read
				break;
		}
	}
	private void saveTagData(byte[] config, byte[] header, byte[] limits, byte[] name, byte[] values,  byte[] comment, Tag tag) {
		String[] headerHex= AppUtils.splitHexRows(header);
		String[] nameHex= AppUtils.splitHexRows(name);
		// The name bytes must be parsed into sensorCustom before the custom-mode loop below,
		// because that loop reads its rows.
		sensorCustom.parseRows(nameHex,name);
		// control if the name was corrupted
		if (NfcFileHelper.bytesToUtf8(Arrays.copyOfRange(comment,21,40)).startsWith("A")) {
			sensorDetails.setProductCode(NfcFileHelper.bytesToUtf8(Arrays.copyOfRange(comment,21,40)));
		} else {
			sensorDetails.setProductCode(AppUtils.joinHexStrings(headerHex,5));
		}
		// Header bytes 21 and 22 are combined into one short, which is stored as decimal text.
		sensorDetails.setProductId(Integer.toString(NfcFileHelper.toShort(header[21],header[22])));
		// The serial number is the first hex row of the tag id.
		sensorDetails.setSerialNumber(AppUtils.splitHexRows(tag.getId())[0]);
		// Clearing the file name means the save dialog opens with no prefilled name for a freshly
		// read tag.
		sensorDetails.setFileName(""); // clear this value
        // config[1] packs two values, the type code and the range index. config[2] is expanded to
        // bit characters and decoded into burn-out, filter, cold junction, wire and fault output.
        sensorSpecification.setSensorType(NfcFileHelper.decodeIndexPair(config[1])[0]);
        sensorSpecification.setRangeIndex(NfcFileHelper.decodeIndexPair(config[1])[1]);
		sensorSpecification.setBurnOut(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(config[2]))[0]);
		sensorSpecification.setFilter(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(config[2]))[1]);
		sensorSpecification.setColdJunction(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(config[2]))[2]);
		sensorSpecification.setWire(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(config[2]))[3]);
		sensorSpecification.setFaultOut(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(config[2]))[4]);
		// The words from the values block hold min level and max level at 0 and 1, and the fixed
		// range limits at 2 and 3.
		sensorSpecification.setMinLevel(NfcFileHelper.parseWords4(AppUtils.splitHexRows(values))[0]);
		sensorSpecification.setMaxLevel(NfcFileHelper.parseWords4(AppUtils.splitHexRows(values))[1]);
		// The position of the range index in {2,12,15} selects the custom-limit row, so index 12
		// reads row 1. Each non-matching pass writes the fixed range from the values words. A
		// later match overwrites it with the custom row and also sets the decimals, which fixed
		// modes never set.
		int customModes[]={2,12,15}; // defines not fixed values
		for (int i=0; i< customModes.length; i++) {
			if (sensorSpecification.getRangeIndex()==customModes[i]) {
				sensorSpecification.setRangeMin(sensorCustom.getRow(i)[0]);
				sensorSpecification.setRangeMax(sensorCustom.getRow(i)[1]);
				sensorSpecification.setDecimals(sensorCustom.getRow(i)[2]);
				break;
			} else {
				sensorSpecification.setRangeMin(NfcFileHelper.parseWords4(AppUtils.splitHexRows(values))[2]);
				sensorSpecification.setRangeMax(NfcFileHelper.parseWords4(AppUtils.splitHexRows(values))[3]);
			}
		}
		sensorSpecification.setTableSize(NfcFileHelper.parseRegisters(AppUtils.splitHexRows(config))[5]);
		sensorSpecification.setCrc(NfcFileHelper.parseRegisters(AppUtils.splitHexRows(config))[6]);
		sensorSpecification.setGain(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[4]);
		sensorSpecification.setOffset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[5]);
		// Integer division truncates, so a register value of 125 gives a calibration method of 12.
		sensorSpecification.setCalibrationMethod(NfcFileHelper.parseRegisters(AppUtils.splitHexRows(config))[4]/10); // divide for 10
		sensorSpecification.setPoint1(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[0]);
		sensorSpecification.setPoint1Offset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[1]);
		sensorSpecification.setPoint2(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[2]);
		sensorSpecification.setPoint2Offset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(limits))[3]);
		// Bytes 1 to 20 of the comment block hold the personal ID.
		String personalId=NfcFileHelper.bytesToUtf8(Arrays.copyOfRange(comment,1,21));
		sensorDetails.setPersonalId(personalId);
		// store the value used for the calibration check
		SharedPreferences.Editor editor = brandPreferences.edit();
		editor.putInt("checkCalibration",sensorSpecification.getCalibrationMethod());
		editor.apply();
		//update the fragment data
		DeviceInfoFragment.newInstance();
		// send to the first fragment
		viewPager.setCurrentItem(0);
	}

	/**
	 * The three extras are expected as serialized strings for Record.Info, Record.Params and
	 * LimitTable. When the bundle is missing, only an error toast is shown.
	 */
	private void restoreFromIntent(Intent intent) {
		Bundle intentBundle=intent.getExtras();
		Gson gson=new Gson();
		if (intentBundle!=null) {
			sensorDetails = gson.fromJson(intentBundle.getString("sensorDetails"), Record.Info.class);
			sensorSpecification = gson.fromJson(intentBundle.getString("sensorSpecification"), Record.Params.class);
			sensorCustom = gson.fromJson(intentBundle.getString("sensorCustom"), LimitTable.class);
			// initizialize the sensor validation check
			sensorFlags = NfcFileHelper.validateParams(sensorSpecification, resources);
		} else {
			Intent backMain=new Intent(this,MainActivity.class);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_Main2Activity),Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * FLAG_ACTIVITY_SINGLE_TOP makes a tag delivered while this activity is on top arrive in
	 * onNewIntent instead of a new instance.
	 */
	private void enableNfcDispatch() {
		// listen for any NFC events
		PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, Main2Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter[] filters = new IntentFilter[]{};
		// Enable foreground dispatch
		nfcAdapter.enableForegroundDispatch(this, pending, filters, null);
	}

	private void disableNfcDispatch() {
		nfcAdapter.disableForegroundDispatch(this);
	}

	private void openConfFile() {
		AppUtils.openFileExplorer(this);
	}




}
