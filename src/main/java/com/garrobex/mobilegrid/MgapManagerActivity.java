/*
 * Shows the action profiles loaded from the profiles JSON file as a list, lets the user bind each
 * profile to a triggering event, and fetches the databases those profiles' actions read. onCreate
 * loads preferences and profiles, sorts them and binds MgapFieldAdapter, and the context menu
 * routes a chosen row to the check, assign, default-assign or view helpers. Database work is a
 * chain of startActivityForResult calls to iScanListGetDatabaseActivity under request code 10:
 * command 2 fetches the server file list, 3 fetches one file and 4 acknowledges it, with
 * onActivityResult popping m_listDownloadFiles one name at a time. iProfilePos is shared state
 * naming the profile being worked on; the assign and check helpers all read it. Leaving through
 * back or home saves the profiles and returns the reload flag to the caller.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.mgap.DbAddRecordAction;
import com.garrobex.mobilegrid.mgap.DbDownloadAction;
import com.garrobex.mobilegrid.mgap.DbFindInSquareAction;
import com.garrobex.mobilegrid.mgap.DbGetColAction;
import com.garrobex.mobilegrid.mgap.DbGetRowAction;
import com.garrobex.mobilegrid.mgap.DbGetValueAction;
import com.garrobex.mobilegrid.mgap.DbGetValuesAction;
import com.garrobex.mobilegrid.mgap.DbPromptRecordAction;
import com.garrobex.mobilegrid.mgap.DbShowRecordAction;
import com.garrobex.mobilegrid.mgap.FindSfEmployeeAction;
import com.garrobex.mobilegrid.mgap.FormViewAction;
import com.garrobex.mobilegrid.mgap.GihLoadDbAction;
import com.garrobex.mobilegrid.mgap.GihSetColumnsAction;
import com.garrobex.mobilegrid.mgap.HotkeyEvent;
import com.garrobex.mobilegrid.mgap.PlaySoundAction;
import com.garrobex.mobilegrid.mgap.PromptAssociationUIDAction;
import com.garrobex.mobilegrid.mgap.PromptContainerAddressDeliveryAction;
import com.garrobex.mobilegrid.mgap.PromptContainerTagAction;
import com.garrobex.mobilegrid.mgap.PromptLifeVestAction;
import com.garrobex.mobilegrid.mgap.PromptScspoLoginAction;
import com.garrobex.mobilegrid.mgap.PromptScspoScanAction;
import com.garrobex.mobilegrid.mgap.ScanEvent;
import com.garrobex.mobilegrid.mgap.TapTrigEvent;
import com.garrobex.mobilegrid.mgap.TimeClock1Action;
import com.garrobex.mobilegrid.mgap.TimeEvent;
import com.garrobex.mobilegrid.utils.MD5;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MgapManagerActivity extends MainBroadcastActivity {

	ListView lv;
	/**
	 * Persisted under "use_mgap"; when true, doExit refuses to leave unless at least one profile
	 * has an event.
	 */
	private Boolean use_mgap				= false;
	/**
	 * When false, clearAssignements resets every profile before a new assignment, so at most one
	 * profile ends up bound.
	 */
	private Boolean mgap_multiple_assignment= false;
	CheckBox mgapOptionsBtn	= null;
	CheckBox mgapMultipleBtn= null;
	/**
	 * Queue of database file names still to fetch; consumed from the head by downloadNextFile, and
	 * callers check contains() before adding so a name is queued once.
	 */
	private ArrayList<String> m_listDownloadFiles 		= new ArrayList<String>();
	/**
	 * The same list instance backs the adapter, so changes show after lv.invalidateViews();
	 * adapter positions are indices into this sorted list.
	 */
	ArrayList<ProfileInfo> m_profilesInfo = new ArrayList<ProfileInfo>();
	/**
	 * Index of the profile being checked or assigned, or -1 when none; set by doCheckProfile and
	 * by the event-picker result.
	 */
	int iProfilePos 					  = 0;
	/**
	 * Returned to the caller as "reload_profiles" when the activity finishes through doExit.
	 */
	boolean m_bReloadProfiles			  = false;
	
	/**
	 * Called from back and home before doExit; commit() writes synchronously, so the flags are
	 * stored even when doExit refuses to finish.
	 */
	public void savePreferences(){
		SharedPreferences  settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();  
		editor.putBoolean("use_mgap", use_mgap);
		editor.putBoolean("mgap_multiple_assignment",mgap_multiple_assignment);
		editor.commit();
	}
	
	public void loadPreferences(){
		SharedPreferences  settings = PreferenceManager.getDefaultSharedPreferences(this);
		use_mgap 				= settings.getBoolean("use_mgap", false);
		mgap_multiple_assignment= settings.getBoolean("mgap_multiple_assignment", false);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content view is set.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgap_manager);
        
        lv = (ListView) findViewById(R.id.mgap_list);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator( R.drawable.ic_arrow_back ); 
		
        // Only doExit replaces this with RESULT_OK, so any other way of closing reports a cancel
        // to the caller.
        setResult(RESULT_CANCELED);
        loadPreferences();
        
        ProfileJSONHandler.loadProfiles(m_profilesInfo,MobileGridApp.MGAP_FILENAME);
        
        // Sorting before setupList fixes the order that list positions, context-menu ids and
        // getProfilesNames all rely on.
        Collections.sort(m_profilesInfo); 
        
        setupList();

        registerForContextMenu(lv);
		
		mgapOptionsBtn = (CheckBox) findViewById(R.id.checkMgap);
		mgapOptionsBtn.setChecked(use_mgap);
        mgapOptionsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the field changes here; it reaches storage through savePreferences on exit.
				use_mgap = mgapOptionsBtn.isChecked();
			}
		});

		final Button btnGetList = (Button) findViewById(R.id.btnMgapGetList);
		btnGetList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MgapDownloadManagerActivity.class);
				intent.putExtra("profiles", getProfilesNames());
				// Request code 20: a successful result reloads the profile file in
				// onActivityResult.
				startActivityForResult(intent, 20);
			}
		});
		
		mgapMultipleBtn = (CheckBox) findViewById(R.id.checkMultiAssignment);
		MobileGrid.gLogger.putt("Multiple assignment initial state: %s\n", (mgap_multiple_assignment ? "enabled":"disabled"));
		mgapMultipleBtn.setChecked(mgap_multiple_assignment);
		mgapMultipleBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mgap_multiple_assignment = mgapMultipleBtn.isChecked();
				
	    		// Turning the option off keeps only index 0's event; turning it on gives every
	    		// other profile its default event.
	    		if(!mgap_multiple_assignment){
	    			clearAllExceptFirstAssignements();
	    			Toast.makeText(MgapManagerActivity.this, "Only first profile is assigned", Toast.LENGTH_LONG).show();
	    			m_bReloadProfiles  = true;
	    		}else{
    				doDefaultAssignAll();
	    			m_bReloadProfiles  = true;
    			}
	    		MobileGrid.gLogger.putt("Multiple assignment: %s\n", (mgap_multiple_assignment ? "enabled":"disabled"));
			}            	
		});
	}

	/**
	 * Names in sorted list order; an empty array when no profiles are loaded.
	 */
	private String[] getProfilesNames() {
		String names[] = new String[m_profilesInfo.size()];
		for(int i=0;i<m_profilesInfo.size();i++){
			names[i] = m_profilesInfo.get(i).getName();
		}
		return names;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mgap_context, menu);
		menu.setHeaderTitle("Select action"); 
	}  
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    boolean res = true;
	    // For an ArrayAdapter the row id equals the row position, so it is used directly as an
	    // index into m_profilesInfo.
	    long id = info.id;
	   
	    switch(item.getItemId()) {  
	    case R.id.check_profile:
	    		// Rebuilds the queue for this profile, including up-to-date files, then asks for
	    		// the server list with force set; iProfilePos stays -1 if the profile names no
	    		// database.
	    		doCheckProfile((int)id,false,true);
	    		MobileGrid.gLogger.putt("profile pos: %s\n", iProfilePos);
	    		doGetFilesList(true);
	    		break;
	    case R.id.assign_to_event:
	    		doAssign((int)id);
	    		break;
	    case R.id.default_assignment:
	    		doDefaultAssign((int)id);
	    		break;
	    case R.id.view_profile:
				doViewProfile((int)id);
				break;
	    default:
	    	break;
	    }
	   
	    return res;
	}	
	
	/**
	 * Starts fetching the head of the queue and returns true, or returns false when the queue is
	 * empty; the chain continues from the command-4 result.
	 */
	protected boolean downloadNextFile(){
		boolean res = false;
		
		if(m_listDownloadFiles.size() > 0)
		{
			doGetFile(m_listDownloadFiles.remove(0), 0);
			res = true;
		} 
		return res;
	}
	
	/**
	 * Builds each row from m_profilesInfo directly; a new view is inflated on every call rather
	 * than reusing convertView.
	 */
	public class MgapFieldAdapter extends ArrayAdapter<ProfileInfo> {
		Activity context;
        
        MgapFieldAdapter(Activity context) {
            super(context, R.layout.mgap_field, m_profilesInfo);
            this.context = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileInfo item = m_profilesInfo.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.mgap_field, null);
             
            TextView textViewName = (TextView)view.findViewById(R.id.mgap_name);
            TextView textViewPlatform = (TextView)view.findViewById(R.id.mgap_platform);
            TextView textViewVersion = (TextView)view.findViewById(R.id.mgap_version);
            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            RatingBar ratingGlobal = (RatingBar)view.findViewById(R.id.ratingGlobal);
             
            textViewName.setText(item.getName());
            textViewPlatform.setText("Platform: " + item.getPlatform());
            textViewVersion.setText("Version: " + item.getVersion());
            
            // Maps the profile's event id to its icon; 0 and any id outside 1 to 11 both show the
            // not-assigned icon.
            switch(item.getEventId())
            {
                case 0: imgIcon.setBackgroundResource(R.drawable.ic_check_profilenotassigned);
                	break;
                case 1: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedscan);
                	break;
                case 2: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedtimer);
                	break;
                case 3: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedgihopen);
                	break;
                case 4: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedgihedit);
                	break;
                case 5: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedgihupload);
                	break;
                case 6: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedconnect);
                	break;
                case 7: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedsessionend);
                	break;
                case 8: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedtaptrig);
                	break;
                case 9: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedfind);
                	break;
                case 10: imgIcon.setBackgroundResource(R.drawable.ic_check_profileassignedhotkey);
                	break;
                case 11: imgIcon.setBackgroundResource(R.drawable.ic_menu_goto);
                	break;
                default: imgIcon.setBackgroundResource(R.drawable.ic_check_profilenotassigned);                
            }
            
           // The rating bar is only a visibility marker: shown for global profiles, removed from
           // layout otherwise.
           ratingGlobal.setVisibility((item.getGlobal() ? View.VISIBLE:View.GONE));
     	   		  
            return(view);
        }
    }
    protected void setupList() {
        lv.setAdapter(new MgapFieldAdapter(this));        
    }
    
    /**
     * Only Android profiles whose getAllowAssign() is true open EventManagerActivity; the current
     * event and its settings are sent so the picker starts from them, and the position comes back
     * as "profile_pos" under request code 21.
     */
    protected void doAssign(int pos){
    	MobileGrid.gLogger.putt("doAssign\n");
		if(m_profilesInfo.get(pos).getPlatform().contentEquals("Android")){
			if(m_profilesInfo.get(pos).getAllowAssign()) {
				Intent intent = new Intent(this,EventManagerActivity.class);
	  		  
		  		intent.putExtra("com.garrobex.mobilegrid.event", m_profilesInfo.get(pos).getEventId());
		  		intent.putExtra("com.garrobex.mobilegrid.profile_pos", pos);
		  		// The casts rely on the event id matching the event class: 1 ScanEvent, 2
		  		// TimeEvent, 8 TapTrigEvent, 10 HotkeyEvent.
		  		if(m_profilesInfo.get(pos).getEventId() == 1){
		  			intent.putExtra("enable_device1", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceEnable(0));
		  			intent.putExtra("enable_device2", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceEnable(1));
		  			intent.putExtra("enable_device3", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceEnable(2));
		  			intent.putExtra("enable_device4", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceEnable(3));
		  		
		  			intent.putExtra("show_device1", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceShow(0));
		  			intent.putExtra("show_device2", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceShow(1));
		  			intent.putExtra("show_device3", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceShow(2));
		  			intent.putExtra("show_device4", ((ScanEvent) m_profilesInfo.get(pos).getEvent()).getDeviceShow(3));
		  		}		  		
		  		if(m_profilesInfo.get(pos).getEventId() == 2){
		  			intent.putExtra("period", ((TimeEvent) m_profilesInfo.get(pos).getEvent()).getTime());
		  		}
		  		if(m_profilesInfo.get(pos).getEventId() == 8){
		  			intent.putExtra("tap_trig_play", ((TapTrigEvent) m_profilesInfo.get(pos).getEvent()).getTrigState(0));
		  			intent.putExtra("tap_trig_stop", ((TapTrigEvent) m_profilesInfo.get(pos).getEvent()).getTrigState(1));
		  		}
		  		if(m_profilesInfo.get(pos).getEventId() == 10)
		  		{
		  			intent.putExtra("hotkey_num", ((HotkeyEvent) m_profilesInfo.get(pos).getEvent()).getHotkey());
		  		}
		  		startActivityForResult(intent, 21);
			}
			else Toast.makeText(this, "Sorry, you can't reassign this profile. Please contact dbserver.example support.", Toast.LENGTH_LONG).show();
		}
		else Toast.makeText(this, "Sorry, only Android profiles supported at this time.", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Resets assignments only when the profile has a default event, and clearAssignements does so
     * only in single mode; the list refreshes when setupDefaultEvent() reports success, else a
     * toast explains.
     */
    protected void doDefaultAssign(int pos){
    	MobileGrid.gLogger.putt("doDefaultAssign\n");
		if(m_profilesInfo.get(pos).getPlatform().contentEquals("Android")){
			if(m_profilesInfo.get(pos).getDefaultEvent() != null){
				clearAssignements();
			}
			if(m_profilesInfo.get(pos).setupDefaultEvent()){
				lv.invalidateViews();
			}else
				Toast.makeText(this, "Sorry, this profile doesn't have default assignment.", Toast.LENGTH_LONG).show();
		}
		else Toast.makeText(this, "Sorry, only Android profiles supported at this time.", Toast.LENGTH_LONG).show();
    }
    
    protected void doDefaultAssignAll(){
    	MobileGrid.gLogger.putt("doDefaultAssignAll\n");
    	int max_size = m_profilesInfo.size();
    	// Index 0 is skipped here because it keeps whatever assignment it has.
    	for (int pos=1; pos<max_size; pos++){ // except first profile
    		m_profilesInfo.get(pos).setupDefaultEvent(); // is assign if default assignment exists
    	}
    	// lv is checked because this can run before the list view exists.
    	if(lv != null){
	    	Toast.makeText(this, "All profiles set to default event", Toast.LENGTH_LONG).show(); 
			lv.invalidateViews();
    	}
	}
    
    /**
     * Rebuilds the profile's actions and collects the database names that the database-backed
     * action types report, closing the handles of the reading actions on the way. Returns true
     * when a name not already queued was seen, whether or not it was added; bClearList empties the
     * queue first, and non-Android profiles only show a toast and return false.
     */
    protected boolean doCheckProfile(int pos, boolean bCheckNewDbFiles, boolean bClearList){
    	MobileGrid.gLogger.putt("doCheckProfile, only new DB: %d\n",bCheckNewDbFiles?1:0);
    	boolean NeedToDownloadDBs = false;
    	ProfileInfo item;
    	
    	if(bClearList) m_listDownloadFiles.clear();
    	// Set back to pos below only when some action names a database.
    	iProfilePos = -1;
    	if(m_profilesInfo.get(pos).getPlatform().contentEquals("Android")){
    		item = m_profilesInfo.get(pos);
    		MobileGrid.gLogger.putt("doCheckProfile: %s\n",item.getName());
			item.makeActions();
			int cnt = item.getActionsNumber();
			for(int i = 0; i < cnt; i++){
				String name = "";
				int type = item.getAction(i).getType();
				if(type == 37){
					name = ((DbDownloadAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				if(type == 31){
					name = ((DbGetValueAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
					((DbGetValueAction)m_profilesInfo.get(pos).getAction(i)).closeDB();
				}
				if(type == 32){
					name = ((DbGetValuesAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
					((DbGetValuesAction)m_profilesInfo.get(pos).getAction(i)).closeDB();
				}
				if(type == 33){
					name = ((DbGetRowAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
					((DbGetRowAction)m_profilesInfo.get(pos).getAction(i)).closeDB();
				}
				if(type == 39){
					name = ((DbGetColAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
					((DbGetColAction)m_profilesInfo.get(pos).getAction(i)).closeDB();
				}
				if(type == 38){
					name = ((DbFindInSquareAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				if(type == 74){
					name = ((TimeClock1Action)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				if(type == 82){
					name = ((FormViewAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}					
				
				if(type == 84){
					name = ((GihLoadDbAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				
				if(type == 116){
					name = ((PromptContainerAddressDeliveryAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				
				if(type == 117){
					name = ((PromptContainerTagAction)m_profilesInfo.get(pos).getAction(i)).getDBName();
				}
				
				// Example: two actions both name "a.db" and the local copy matches while
				// bCheckNewDbFiles is true; the first sets the result to true without queuing, and
				// the second is skipped by contains().
				if((name != null) && (name.length() > 0)){
					iProfilePos = pos;
					if(!m_listDownloadFiles.contains(name)) {
						// when only new DBs are requested, up-to-date local files are not queued
						if(!(checkFile(getISLFileInfo(name)) && bCheckNewDbFiles )){
							m_listDownloadFiles.add(name);
						}
						NeedToDownloadDBs = true;
					}
				}
			}
    	}
		else Toast.makeText(this, "Sorry, only Android profiles supported at this time.", Toast.LENGTH_LONG).show();
    	
    	return NeedToDownloadDBs;
    }
    
    private boolean isDbPresent(String dbname) {
		File file = new File(MobileGridApp.DB_PATH+"/"+dbname);
		return file.exists();		
	}    
    
    
    private void doViewProfile(int pos){
    	ProfileInfo profile = m_profilesInfo.get(pos);
    	Intent intent = new Intent(this, ProfileInfoActivity.class);
		intent.putExtra("com.garrobex.mobilegrid.profileinfo", profile.getData());		
        startActivity(intent);       	    	
    }
    
    /**
     * Only profiles with a non-zero event are copied, each as a fresh ProfileInfo holding just the
     * name and the event string, and appended to profiles_copy.
     */
    private void backupProfilesEvents(ArrayList<ProfileInfo> profiles_src, ArrayList<ProfileInfo> profiles_copy){ // save to 'profiles_copy' all profiles from 'profiles_src' with assigned event to backup
    	ArrayList<ProfileInfo> profiles_to_reload_ev = new ArrayList<ProfileInfo>();
    	for(ProfileInfo item: profiles_src){
    		if(item.getEventId() != 0){
    			ProfileInfo profile = new ProfileInfo();
    			profile.setName(item.getName());
    			profile.createEvent(item.getEventString());
    			profiles_to_reload_ev.add(profile);
    		} 
    	}
    	profiles_copy.addAll(profiles_to_reload_ev);
    }
    
    /**
     * Matches by exact name; each reloaded profile with that name gets the saved event, and saved
     * events whose name no longer exists are dropped.
     */
    private void restoreProfilesEvents(ArrayList<ProfileInfo> profiles_src, ArrayList<ProfileInfo> profiles_copy){
    	for(ProfileInfo profile_src: profiles_src){
    		for(ProfileInfo profile_copy: profiles_copy){
    			if(profile_copy.getName().contentEquals(profile_src.getName()))
    				profile_copy.createEvent(profile_src.getEventString());
    		}
    	}
    }
    
    /**
     * The backup must be taken before clear() discards the events; the list is then reloaded,
     * rebound and, if requested, given its old assignments back.
     */
    private void reloadProfiles(boolean bBackupAssignement){
    	ArrayList<ProfileInfo> profiles_to_reload_ev = new ArrayList<ProfileInfo>();
		if(bBackupAssignement) backupProfilesEvents(m_profilesInfo , profiles_to_reload_ev);
		
		m_bReloadProfiles  = true;
		MobileGrid.gLogger.putt("Need to reload profiles\n");
		m_profilesInfo.clear();
		
		ProfileJSONHandler.loadProfiles(m_profilesInfo,MobileGridApp.MGAP_FILENAME);
		setupList();
		
		if(bBackupAssignement) restoreProfilesEvents(profiles_to_reload_ev, m_profilesInfo);
		
		// Example: two restored assignments while single mode is on; multiple mode is switched on
		// so both survive, and the checkbox is updated to match.
		if(getNumAssigned(m_profilesInfo) > 1 && mgap_multiple_assignment == false){
			mgap_multiple_assignment = true;
			mgapMultipleBtn.setChecked(mgap_multiple_assignment);
			showAlert("More than one profile is active.\nMultiple assignments enabled");
		}
		
		lv.invalidateViews();
		
		// Any profile naming a new database leads to a prompt before anything is fetched.
		if(checkNewDbfilesProfiles()) {
			askForDownloadNewDBs();
		}
    }
    
    /**
     * Clears the queue once, then checks each profile without clearing, so names pile up across
     * profiles and contains() removes duplicates between them; iProfilePos ends as set by the last
     * profile checked.
     */
    private boolean checkNewDbfilesProfiles() { 
		m_listDownloadFiles.clear();
		boolean NeedToDownloadDBs = false;
		for(int i=0; i<m_profilesInfo.size(); i++){
			if(doCheckProfile(i, true, false)) NeedToDownloadDBs = true;
		}
        return NeedToDownloadDBs;
	}    
    
    private void askForDownloadNewDBs() {
		MaterialAlertDialogBuilder   builder   = new MaterialAlertDialogBuilder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage ("Do you want to download new DBs assigned to profiles?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Fetches the server list without force; the list result then trims the queue to
				// files that differ from local copies.
				doGetFilesList(false);
			}
	    });
		builder.setNegativeButton("No", null);
		builder.show();
	}     

	/**
	 * Request codes: 10 is a step of the database chain, 20 the profile download manager, 21 the
	 * event picker and 31 the ringtone picker.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case 10:
    		if (resultCode == Activity.RESULT_OK) {
    			StringBuffer doc = new StringBuffer(data.getStringExtra("msg"));
    			
    			int command = data.getIntExtra("command", -1);
    			// A failed step shows the returned message and drops the event of the profile in
    			// iProfilePos, if any.
    			if(!data.getBooleanExtra("status", false)) { 
    				showAlert(doc.toString());
    				if(iProfilePos >= 0) 
		    			m_profilesInfo.get(iProfilePos).resetEvent(); // assigned event reset to default
    			} else {
    				
    				String fname = data.getStringExtra("filename");
    				
    				// The command is the one this activity sent: 2 list, 3 file, 4
    				// acknowledgement.
    				switch(command) {
    				case 2:
						List<ISLFile> list = new XMLFileListParser().parse(doc);
						
						// Merges the server list into the queue: unqueued names are added when the
						// local file differs, queued names are removed when it matches. Example:
						// queue ["a.db"], server lists a.db and b.db, a.db matches and b.db is
						// missing locally; the queue becomes ["b.db"].
						if(list != null){
							for(ISLFile item : list) {
								if(!m_listDownloadFiles.contains(item.getFilename())) {
									if(!checkFile(item))
										m_listDownloadFiles.add(item.getFilename());
								} else{
									if(checkFile(item))
										m_listDownloadFiles.remove(item.getFilename());
								}
							}
						}				
						
						if(m_listDownloadFiles.size() > 0){
							downloadNextFile();	
						}
						else Toast.makeText(getApplicationContext(), "No new files on dbserver.example", Toast.LENGTH_LONG).show();
						break;
						
    				// A fetched file is acknowledged by name; that acknowledgement's result
    				// arrives as command 4.
    				case 3:
						if (resultCode == Activity.RESULT_OK)
							doSendAck(fname);
						
						break;
						
    				// After an acknowledgement the next queued file is started; once the queue is
    				// empty, sound actions, database action errors and database reloads are
    				// handled for the whole batch.
    				case 4:
						Toast.makeText(getApplicationContext(), "File downloaded successfully.", Toast.LENGTH_LONG).show();
						if(downloadNextFile()){
							checkGihSetActions();
						}
						else{
							if(checkPlaySoundActions(0) >= 0) doShowSoundList();
							
							String sCheckActionString = checkDbActions(0); // print first error msg if any
							if(sCheckActionString.length() > 0)
								showAlert("ERROR: "+sCheckActionString);
							
							reloadProfileDatabases();
						}
                        break;
    				}
    			}
    		} else {
    			// A cancelled or failed chain step also drops the current profile's event.
    			showAlert("ERROR: Database not downloaded from dbserver.example\nYou can't use this profile until fix problems with database");
    			if(iProfilePos >= 0) 
    				m_profilesInfo.get(iProfilePos).resetEvent(); // assigned event reset to default
    		}
    		break;
    		
		// A new profile file was downloaded; in multiple mode the user picks whether to keep
		// current assignments ("No" restores them), in single mode they are always kept.
		case 20:
			if (resultCode == Activity.RESULT_OK) {
				if(mgap_multiple_assignment){ 
					MaterialAlertDialogBuilder   builder   = new MaterialAlertDialogBuilder(this);
					builder.setTitle(R.string.app_name);
					builder.setMessage ("Do you want to clear current MGAP assignments?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							reloadProfiles(false);
						}
				    });
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							reloadProfiles(true);
						}
				    });
					builder.show();
				} else{
					reloadProfiles(true);
				}
			}
			break;
			
		case 21:
			if (resultCode == Activity.RESULT_OK) {
				String name = "";
				if(data != null) {
					int event = data.getIntExtra("event", 0);
					// The position comes back from EventManagerActivity, which got it as
					// "com.garrobex.mobilegrid.profile_pos" in doAssign; -1 means it was missing
					// and nothing is assigned.
					iProfilePos = data.getIntExtra("profile_pos", -1);
					if(iProfilePos >= 0){
						// If the first action failing its check reads a database, that database is
						// fetched before the event is applied.
						int id = getBadAction(iProfilePos); // get first bad action
						if(id != -1){
							int type = m_profilesInfo.get(iProfilePos).getAction(id).getType();
							if(type == 31){
								name = ((DbGetValueAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 33){
								name = ((DbGetRowAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 38){
								name = ((DbFindInSquareAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 39){
								name = ((DbGetColAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 31){
								name = ((DbGetValueAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 32){
								name = ((DbGetValuesAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							
							else if(type == 41){
								name = ((DbShowRecordAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 89){
								name = ((DbAddRecordAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							
							else if(type == 88){
								name = ((DbPromptRecordAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 41){
								name = ((DbShowRecordAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 90){
								name = ((FindSfEmployeeAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 82){
								name = ((FormViewAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}					
							else if(type == 84){
								name = ((GihLoadDbAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							
							else if(type == 119){
								name = ((PromptAssociationUIDAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 116){
								name = ((PromptContainerAddressDeliveryAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 117){
								name = ((PromptContainerTagAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 104){
								name = ((PromptLifeVestAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 100){
								name = ((PromptScspoLoginAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 101){
								name = ((PromptScspoScanAction)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							else if(type == 74){
								name = ((TimeClock1Action)m_profilesInfo.get(iProfilePos).getAction(id)).getDBName();
							}
							
							if(name.length() > 0) 
								doGetFile(name, 0);
						}
						// Assignment order: clear the others when in single mode, then write the
						// chosen event into the profile at iProfilePos, using the defaults given
						// when an extra is missing.
						m_bReloadProfiles  = true;
						MobileGrid.gLogger.putt("Need to reload profiles\n");
						clearAssignements();
				  		if(event == 2)
				  			assignTime(data.getIntExtra("period_time", 6000));
				  		else if(event == 1)
				  			assignScan(data.getBooleanExtra("enable_device1", false),
				  					data.getBooleanExtra("enable_device2", false), 
				  					data.getBooleanExtra("enable_device3", false), 
				  					data.getBooleanExtra("enable_device4", false),	
				  					data.getBooleanExtra("show_device1", false),
				  					data.getBooleanExtra("show_device2", false), 
				  					data.getBooleanExtra("show_device3", false), 
				  					data.getBooleanExtra("show_device4", false));	
				  		else if(event == 3)
				  			assignGihLaunch();
				  		else if(event == 4)
				  			assignGihEdit();
				  		else if(event == 5)
				  			assignGihUpload();
				  		else if(event == 6)
				  			assignConnect();
				  		else if(event == 7)
				  			assignSessionEnd();	
				  		else if(event == 0)
		  					assignNothing();
				  		else if(event == 8)
				  			assignTapTrig( new boolean[] { 
				  							data.getBooleanExtra("tap_trig_play", false), 
				  							data.getBooleanExtra("tap_trig_stop", false) }
				  						);	
				  		else if(event == 9)
				  			assignFind();
				  		else if(event == 10)
				  			assignHotkey(data.getIntExtra("hotkey_num", 0));	
				  		else if(event == 11)
				  			assignSoftTrigger();
					}
					// Any real event also turns on profile use and ticks its checkbox, even when
					// no valid position came back.
					if(event != 0){
						m_bReloadProfiles  = true;
						MobileGrid.gLogger.putt("Need to reload profiles\n");
						use_mgap = true;
						mgapOptionsBtn.setChecked(use_mgap);
					}
				}
			}
        	break;
			
        // The picked sound's title is stored in the first failing sound action of the current
        // profile; if another failing one follows, the picker opens again, so each action gets one
        // pick.
        case 31:
        	if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    int soundPos = checkPlaySoundActions(0);
                    if(soundPos >= 0){
                    	Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
	                    String title = ringtone.getTitle(this);
	                    ((PlaySoundAction)m_profilesInfo.get(iProfilePos).getAction(soundPos)).setSound("predefined", title, 0 ); // For predefined sounds
	                    if(checkPlaySoundActions(soundPos+1) >= 0){
	                    	doShowSoundList();
	                    }
                    }
                }
            }
			break;
		}
	}
	
	/**
	 * Describes the local copy in the same shape as a server entry; for a missing file
	 * File.length() and lastModified() give 0.
	 */
	private ISLFile getISLFileInfo(String filename){
		ISLFile item = new ISLFile();
		item.setFilename(filename);
		File file = new File(MobileGridApp.DB_PATH, filename);
		item.setFilesize(file.length());
		Date lastModDate = new Date(file.lastModified());
		SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		item.setModificationDate(time_formatter.format(lastModDate));
		return item;
	}
	
	/**
	 * True only when the local file exists, sizes match, the server timestamp is not later than
	 * the local modification time and the MD5 matches ignoring case. The size test comes first so
	 * no hash is computed when sizes differ.
	 */
	private boolean checkFile(ISLFile item){
		MobileGrid.gLogger.putt("checkFile: %s\n",item.getFilename());
		MobileGrid.gLogger.putt("length: %d\n",item.getFilesize());
		MobileGrid.gLogger.putt("DB type: %d\n",item.getChanges());
		MobileGrid.gLogger.putt("modification date: %s\n",item.getModificationDate());
		boolean file_equal = false;
		File file = new File(MobileGridApp.DB_PATH, item.getFilename());
		long length = file.length();
		
		if(file.exists() && (length == item.getFilesize()))
			file_equal = true;
		
		if(!file_equal){
			if(!file.exists()) MobileGrid.gLogger.putt("file not found\n");
			else if(length != item.getFilesize()) MobileGrid.gLogger.putt("file length is different\n");
				else if(item.getChanges() == 2) MobileGrid.gLogger.putt("This is new DB on server and need to download it anyway\n");
			MobileGrid.gLogger.putt("length on FS: %d\n", length);
		}else{
			Date lastModifiedDate = new Date(file.lastModified());
			
			SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			MobileGrid.gLogger.putt("file date on mobile: %s\n",time_formatter.format(lastModifiedDate));
			
			String sMd5 = MD5.calculateMD5(file);
			MobileGrid.gLogger.putt("file MD5 on mobile: %s\n",sMd5);
			MobileGrid.gLogger.putt("file MD5 on CIH: %s\n",item.getMD5());
			
			// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]" and throws
			// IllegalArgumentException on any other form.
			Timestamp t1 = Timestamp.valueOf(item.getModificationDate());
			if(t1.getTime() > file.lastModified() || !sMd5.equalsIgnoreCase(item.getMD5())){ 
				MobileGrid.gLogger.putt("file on ISL is newer, download it anyway\n");
				file_equal = false;
			}
		}
		
		return file_equal; 
	}
	
	/**
	 * In multiple mode nothing is reset, so a new assignment is added alongside the existing ones.
	 */
	private void clearAssignements() {
		if(!mgap_multiple_assignment){
			int max_size = m_profilesInfo.size();
			for (int i=0; i<max_size; i++){
				m_profilesInfo.get(i).resetEvent();
			}
		}else{
			MobileGrid.gLogger.putt("multiple assignment enabled\n");
		}
	}
	
	/**
	 * Keeps index 0's event and resets the rest, only in single mode.
	 */
	private void clearAllExceptFirstAssignements() {
		if(!mgap_multiple_assignment){
			int max_size = m_profilesInfo.size();
			for (int i=1; i<max_size; i++){
				m_profilesInfo.get(i).resetEvent();
			}
			if(lv != null)
				lv.invalidateViews();
		}else{
			MobileGrid.gLogger.putt("multiple assignment enabled\n");
		}
	}
	
	/**
	 * Every assign helper follows the same steps: create the event on the profile at iProfilePos,
	 * redraw, run its first columns action once, and open the ringtone picker if a sound action
	 * fails its check.
	 */
	private void assignSessionEnd() {
		m_profilesInfo.get(iProfilePos).createSessionEndEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}

	private void assignConnect() {
		m_profilesInfo.get(iProfilePos).createConnectEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}

	private void assignGihLaunch() {
		m_profilesInfo.get(iProfilePos).createGihLaunchEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}

	private void assignGihEdit() {
		m_profilesInfo.get(iProfilePos).createGihEditEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	private void assignGihUpload() {
		m_profilesInfo.get(iProfilePos).createGihUploadEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	/**
	 * The period arrives from the picker result and defaults to 6000 when that extra is missing.
	 */
	private void assignTime(int period) {
		m_profilesInfo.get(iProfilePos).createTimeEvent(period);
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	/**
	 * The first four flags come from the "enable_device" extras and the last four from the
	 * "show_device" extras, in device order 1 to 4.
	 */
	private void assignScan(
			boolean showInfoRed,
			boolean showInfoBT,
			boolean showInfoCOM,
			boolean showInfoExt,
			boolean showStandInfoRed,
			boolean showStandInfoBT,
			boolean showStandInfoCOM,
			boolean showStandInfoExt
			) {
		m_profilesInfo.get(iProfilePos).createScanEvent(showInfoRed, showInfoBT, showInfoCOM, showInfoExt, showStandInfoRed, showStandInfoBT, showStandInfoCOM, showStandInfoExt);
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	private void assignTapTrig(boolean[] play) {
		m_profilesInfo.get(iProfilePos).createTapTrigEvent(play);
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	private void assignFind() {
		m_profilesInfo.get(iProfilePos).createFindEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	private void assignHotkey(int hotkey) {
		m_profilesInfo.get(iProfilePos).createHotkeyEvent(hotkey);
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}	
	
	private void assignSoftTrigger() {
		m_profilesInfo.get(iProfilePos).createSoftTriggerEvent();
		lv.invalidateViews();
		checkGihSetActions();
		if(checkPlaySoundActions(0) >= 0) doShowSoundList();
	}
	
	/**
	 * A blank event string clears the assignment; no columns action or sound picker is run.
	 */
	private void assignNothing() {
		m_profilesInfo.get(iProfilePos).createEvent(""); // set blank event
		lv.invalidateViews();
	}
	
	/**
	 * Only the first action found with kind code 11 runs; locking is off during execute() and
	 * turned on again afterwards.
	 */
	private void checkGihSetActions(){
		if(iProfilePos >= 0){
			int id_action = m_profilesInfo.get(iProfilePos).getActionPos(0, 11);
			if(id_action >= 0){ // found first set action
				((GihSetColumnsAction)m_profilesInfo.get(iProfilePos).getAction(id_action)).setAllowLocking(false); // disable locking
				((GihSetColumnsAction)m_profilesInfo.get(iProfilePos).getAction(id_action)).execute();
				((GihSetColumnsAction)m_profilesInfo.get(iProfilePos).getAction(id_action)).setAllowLocking(true); // enable locking
			}
		}
	}
	
	/**
	 * Searches from start for actions with kind code 29 and returns the first that fails
	 * checkAction, or -1; setting i to the found position continues the search after it. Example:
	 * matches at 2 and 5, only 5 failing, gives 5.
	 */
	private int checkPlaySoundActions(int start){
		if(iProfilePos >= 0){
			for(int i=start; i < m_profilesInfo.get(iProfilePos).getActionsNumber(); i++){							
				int id_dbget_action = m_profilesInfo.get(iProfilePos).getActionPos(i, 29);
				if(id_dbget_action == -1) return -1;
				else{
				if(!m_profilesInfo.get(iProfilePos).getAction(id_dbget_action).checkAction()) return id_dbget_action;
				}
				i = id_dbget_action;
			}
		}
		return -1;
	}
	
	/**
	 * Same scan as checkPlaySoundActions for kind code 32, returning the first failing action's
	 * error string, or "" when none fails.
	 */
	private String checkDbActions(int start){
		String sCheckActionString = "";
		if(iProfilePos >= 0){
			for(int i=start; i < m_profilesInfo.get(iProfilePos).getActionsNumber(); i++){							
				int id_dbget_action = m_profilesInfo.get(iProfilePos).getActionPos(i, 32);
				if(id_dbget_action == -1) return "";
				else{
					if(!m_profilesInfo.get(iProfilePos).getAction(id_dbget_action).checkAction()){
						sCheckActionString = m_profilesInfo.get(iProfilePos).getAction(id_dbget_action).getCheckActionErrorString(); // just copy string
						return sCheckActionString;
					}
				}
				i = id_dbget_action;
			}
		}
		return sCheckActionString;
	}
	
    /**
     * Lists notification sounds; the choice returns under request code 31.
     */
    private void doShowSoundList() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
		startActivityForResult(intent, 31);
    }    
    
	/**
	 * Command 3 fetches one file by name, and iDbChanges is passed as "db_type"; the result comes
	 * back under request code 10.
	 */
	protected void doGetFile(String filename, int iDbChanges) {
		MobileGrid.gLogger.putt("doGetFile: %s\n",filename);

		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);

		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 3);
		bundle.putString("filename", filename);
		bundle.putInt("db_type", iDbChanges);
		intent.putExtras(bundle);

		startActivityForResult(intent, 10);
	}

	/**
	 * Command 2 asks for the server file list; bForce becomes the integer flag "force_download".
	 */
	protected void doGetFilesList(boolean bForce) {
		MobileGrid.gLogger.putt("doGetFilesList\n");

		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);

		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 2);
		bundle.putInt("force_download", (bForce ? 1 : 0));
		bundle.putString("protocol", "3.0");
		intent.putExtras(bundle);

		startActivityForResult(intent, 10);
	}

	/**
	 * Command 4 acknowledges the named file; its result moves the queue on.
	 */
	protected void doSendAck(String filename) {
		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);

		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 4);
		bundle.putString("filename", filename);
		bundle.putInt("db_type", 0);
		intent.putExtras(bundle);

		startActivityForResult(intent, 10);
	}

	/**
	 * Index of the first profile with a non-zero event, or -1 when none has one.
	 */
	private int getFirstAssignedProfile (){
		int firstProfileId = -1;
		for(int i = 0; i < m_profilesInfo.size(); i++){
			if(m_profilesInfo.get(i).getEventId() != 0){
				firstProfileId = i;
				break;
			}
		}
		return firstProfileId;
	}
	
	private int getNumAssigned(ArrayList<ProfileInfo> profiles){
		int iCount = 0;
		for(ProfileInfo item: profiles){
			if(item.getEventId() != 0) iCount++;
		}
		
		return iCount;
	}
	
	/**
	 * Rebuilds the profile's actions first so checkAction() runs on current ones; returns the
	 * first failing index or -1.
	 */
	private int getBadAction(int profilePos) {
		int res = -1;
		ProfileInfo p = m_profilesInfo.get(profilePos);
		p.makeActions();
		int cnt = p.getActionsNumber();		
		for (int i=0; i<cnt; i++){
			if(!m_profilesInfo.get(profilePos).getAction(i).checkAction()) return i;
		}
		return res;	
	}
	
	/**
	 * Not cancelable, so the user must press OK, which only dismisses it.
	 */
	protected void showAlert(String msg) {
		MaterialAlertDialogBuilder   builderError   = new MaterialAlertDialogBuilder(this);
		builderError.setTitle(R.string.app_name);
		builderError.setCancelable(false);
	    builderError.setMessage (msg);
	    builderError.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builderError.show();
	}
	
	@Override
	public void onBackPressed() {
		// Preferences are saved even when doExit refuses to finish; super is not called, so back
		// never closes the activity by itself.
		savePreferences();
		doExit();
	}
	
	void doExit() {
		
		// Exit rules: with profile use on, at least one profile must be assigned and every
		// multi-grid profile must have an event; otherwise a toast is shown and the activity stays
		// open.
		if(getFirstAssignedProfile() == -1 && use_mgap){
			Toast.makeText(getApplicationContext(), "Please assign profile or disable Use Action Profiles", Toast.LENGTH_LONG).show();
		}else{
			if(!checkMultiGridAssignement() && use_mgap){
				Toast.makeText(getApplicationContext(), "Please assign ALL multi-grid profiles", Toast.LENGTH_LONG).show();
			}else{
				ProfileJSONHandler.saveProfiles(m_profilesInfo,MobileGridApp.MGAP_FILENAME);
				
				Intent intent = new Intent();
				intent.putExtra("reload_profiles", m_bReloadProfiles);
				setResult(Activity.RESULT_OK, intent);		
				finish();		
			}
		}
	}
	
	/**
	 * True for an empty list, or when each multi-grid profile has a non-zero event.
	 */
	private boolean checkMultiGridAssignement(){
		for(int i = 0; i < m_profilesInfo.size(); i++){
			ProfileInfo p = m_profilesInfo.get(i);
			if(p.getMultiGrid()){
				if(p.getEventId() == 0) return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs after the last queued file is acknowledged, reloading every action of every profile.
	 */
	private void reloadProfileDatabases(){
		for(ProfileInfo p:m_profilesInfo){
			for(int i=0; i<p.getActionsNumber(); i++){
				p.getAction(i).reloadDb("");
			}
		}
	}
	
	/**
	 * The home arrow follows the same save-and-exit path as back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case android.R.id.home:
		        savePreferences();
		        doExit();
		        return true;
		    default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
}
