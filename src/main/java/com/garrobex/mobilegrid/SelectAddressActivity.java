/*
 * Lets the user pick an address record from a SQLite table named by the launching intent, and
 * returns it as the activity result. Records are found either within a box around the current
 * location or, when search text is given or location is off, by a LIKE match on the street column.
 * updateAddressList reruns on each edit of the search box and on each location fix that moves at
 * least DEVIATION_ERROR meters. In location mode, calculateDistance and getMinDistance fill
 * per-row distances that the inner adapter uses to bold the nearest rows. releaseResources frees
 * location updates and the database, and is reached from Cancel, the back arrow and onDestroy.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

public class SelectAddressActivity extends MainBroadcastActivity 
	implements AdapterView.OnItemClickListener, LocationListener {

	SQLiteHelper sqlHelper = null;

	//global variables to be accessed by inner class. 	
	private LinearLayout m_layoutNearbyInfo = null;
	private LinearLayout m_layoutGpsInfo = null;
	private ListView lstAddress = null;
	private TextView m_txtLat = null;
	private TextView m_txtLon = null;
	private TextView m_txtDistance = null;
	private TextView m_txtFoundAddresses = null;
	private EditText m_editFind = null;
    private LocationManager m_locationManager = null;
    public Location m_location = null;
    private ArrayList<String[]> arraylistvalues = null;
    private double[] arraylistdistance = null;
    /**
     * Search radius in meters, read from the "distance" extra with a default of 15.
     */
    int m_iDistance = 0;//meters
    private double m_minDistance = 0;
    /**
     * Comma-separated column list passed to select; "*" makes onItemClick ask the database for the
     * header instead of splitting this text.
     */
    private String m_strUseColumns = null;
    private boolean m_bUseLocation = true;
    
    //search text kept between launches
    private static String m_strFind = "";

    /**
     * Fixes closer than this to the current location are ignored, so small jitter does not rerun
     * the query.
     */
    private static final double DEVIATION_ERROR = 12;  /* Meters */

    String m_strAddressDB = "";
    String m_strTable = "";//customer table name
    String m_strDbLatField;
    String m_strDbLonField;
    String m_strDbStreetField;
    String m_strStreet = "";//customer street address
    FieldAddressAdapter m_AddressAdapter = null;
    ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	    MobileGrid.gLogger.putt("SelectAddressActivity.onCreate\n");
	    
	    // Set first so that every exit without a picked row, including the early finish below,
	    // reports cancellation to the caller.
	    setResult(Activity.RESULT_CANCELED);
	    
        //read parameters from the intent
        Intent intent = getIntent();
        m_strStreet = intent.getStringExtra("street");
        m_strTable = intent.getStringExtra("table");//table name
        m_strAddressDB = intent.getStringExtra("database");//db name
        m_strDbLatField = intent.getStringExtra("lat_field");
        m_strDbLonField = intent.getStringExtra("lon_field");
        m_strDbStreetField = intent.getStringExtra("street_field");
        m_bUseLocation = intent.getBooleanExtra("use_location", m_bUseLocation);
        m_iDistance = intent.getIntExtra("distance", 15);
        m_strUseColumns = intent.getStringExtra("use_columns");
        
        if(m_strAddressDB.length()==0) {
	 	    MobileGrid.gLogger.putt("Customer database not selected\n");
		 	Toast.makeText(getApplicationContext(), "Customer database not selected!", Toast.LENGTH_SHORT).show();
		 	this.finish();
		 	return;
        }

        setContentView(R.layout.select_customer);
        lv = (ListView) findViewById(R.id.address_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        setTitle("Select address");

		//location info panel
        m_layoutGpsInfo = (LinearLayout) this.findViewById(R.id.layoutGPSInfo);
        m_layoutNearbyInfo = (LinearLayout) this.findViewById(R.id.layoutNearbyInfo);
        m_txtLat = (TextView) this.findViewById(R.id.txtLat);
        m_txtLon = (TextView) this.findViewById(R.id.txtLon);
        m_txtDistance = (TextView) this.findViewById(R.id.txtCustomerNearbyRadius);
        m_txtFoundAddresses = (TextView) this.findViewById(R.id.txtNearbyAddresses);
        
        m_txtDistance.setText(String.valueOf(m_iDistance));

        m_locationManager = ( LocationManager )getSystemService( Context.LOCATION_SERVICE );
        m_layoutGpsInfo.setVisibility(m_bUseLocation?View.VISIBLE:View.GONE);
        m_layoutNearbyInfo.setVisibility(m_bUseLocation?View.VISIBLE:View.GONE);
        for(String provider : m_locationManager.getAllProviders()) {
    	    MobileGrid.gLogger.putt("Provider: %s\n", provider);
        }
        
		// Last known GPS fix is preferred, with the network fix as fallback. Updates are then
		// requested from both providers with no minimum time or distance, and onLocationChanged
		// does the filtering.
		if(CheckPermissions.hasLocationPermissions(this) && m_bUseLocation) {
			m_location = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(m_location==null) m_location = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			showCurrentLocation();
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) 0.0, this );
			m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, (float) 0.0, this );
		}

		lv.setOnItemClickListener(this);
		
        // A failed open only shows a toast; updateAddressList then reports the closed database
        // instead of querying.
        sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH+"/"+m_strAddressDB, false, false);
        if(!sqlHelper.isOpened()) {
    	    Toast.makeText(getApplicationContext(), "Address database not opened!", Toast.LENGTH_SHORT).show();
        }

		Button btnCancel = (Button)findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseResources();
				
        		finish();
			}
		});
		
        // The list is filled before the text listener is added, so the setText below does not
        // trigger a second query.
        updateAddressList(m_strFind);

		m_editFind = (EditText)findViewById(R.id.editFind);
		m_editFind.setText(m_strFind);
        m_editFind.addTextChangedListener(new TextWatcher()
        {
        	@Override
        	public void afterTextChanged(Editable etText)
        	{
        		SelectAddressActivity.m_strFind = etText.toString();
        		updateAddressList(m_strFind);
        	}
        	
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after)
        	{
        	}
        	
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count)
        	{
        	}
        });    
    }
    
	@Override
	public void onDestroy() {
	    MobileGrid.gLogger.putt("SelectCustomerActivity.onDestroy\n");

	    releaseResources();
		super.onDestroy();
	}

	private void releaseResources() {
		if(m_locationManager!=null) {
			// Both steps are guarded, and sqlHelper is nulled once closed, so calling this from
			// Cancel and again from onDestroy is harmless.
			m_locationManager.removeUpdates(this);
		}
		
		if((sqlHelper!=null)&&(sqlHelper.isOpened())) {
		    MobileGrid.gLogger.putt("try to close DB.\n");
	        sqlHelper.closeDB();
		    MobileGrid.gLogger.putt("DB has been closed.\n");
		    sqlHelper = null;
		}
	}
	
    private void updateAddressList(String strFind) {
	    if((sqlHelper!=null)&&(sqlHelper.isOpened())) {
	    	// The scroll offsets are saved before the adapter is replaced and restored afterward,
	    	// so a refresh keeps the view roughly in place.
	    	int scrollY = lv.getScrollY();
	    	int scrollX = lv.getScrollX();
			String strQuery;

	    	if(m_bUseLocation) {
				double lon, lat;
		        
				// In location mode, without a fix there is nothing to center the search on, so the
				// current list is left unchanged.
				if(m_location!=null) {
					lon = m_location.getLongitude();
					lat = m_location.getLatitude();
				}
				else {
					Toast.makeText(getApplicationContext(), "Location not detected.", Toast.LENGTH_LONG).show();
					return;
				}
		        
	            //Radius in meters
	            float radiusInDegree = (float) m_iDistance/1000/111.11f;//distance from 1 longitude/latitude in degrees
	            // Kilometers per degree of longitude shrink with cos(latitude), using a 6400 km
	            // radius: at latitude 60 this is 6400·0.5·π/180 ≈ 55.85 km, so 15 m becomes about
	            // 0.000269 degrees.
	            float radiusInDegreeLon = (float) (6400 * (float) Math.cos( Math.toRadians(lat) ) * Math.PI / 180);
	            radiusInDegreeLon = (float) m_iDistance/1000/radiusInDegreeLon;
		        // Without search text the query is a box around the location, formatted with
		        // Locale.US so decimals use a dot. With search text the street match replaces the
		        // box entirely, and sqlEscapeString quotes the %text% pattern.
		        if((strFind==null)||(strFind.length()==0))
		        	strQuery = String.format(Locale.US, "abs(%f-%s)<=%f"+" and abs(%f-%s)<=%f", lon, m_strDbLonField, radiusInDegreeLon, lat, m_strDbLatField, radiusInDegree);
		        else
		        	strQuery = String.format("%s like %s", m_strDbStreetField, DatabaseUtils.sqlEscapeString("%" + strFind + "%"));
				strQuery += " group by \"SCAN\",\"ST_#\",\"ST_NAME\",\"SUITE\" having count(*)>=1;";
	    	}
	    	else {
				// With location off, rows are grouped by the requested columns rather than the
				// fixed address columns used above.
				strQuery = String.format("%s like %s group by %s having count(*)>=1;", m_strDbStreetField, DatabaseUtils.sqlEscapeString("%" + strFind + "%"), m_strUseColumns);
	    	}
	    	
	        arraylistvalues = sqlHelper.select(m_strTable, m_strUseColumns, strQuery, false);
	        // A null result becomes an empty list, so the adapter and onItemClick never see a null
	        // list.
	        if(arraylistvalues==null) {
	        	m_txtFoundAddresses.setText("Not found");
	        	arraylistvalues = new ArrayList<String[]>();
				lv.setAdapter(new FieldAddressAdapter(this));
	        	return;
	        }

	        // Distances must be computed before the adapter is built, because getView reads
	        // arraylistdistance and m_minDistance.
	        if(m_bUseLocation) {
		        /* Calculate smallest distance */
		        calculateDistance(
		        	m_location.getLatitude(), 
		        	m_location.getLongitude());

		        m_minDistance = getMinDistance();
	        }
	        
        	m_txtFoundAddresses.setText(String.valueOf(arraylistvalues.size()));
            MobileGrid.gLogger.putt("found addresses: %d\n", arraylistvalues.size());

            m_AddressAdapter = new FieldAddressAdapter(this);
        	lv.setAdapter(m_AddressAdapter);
        	
        	//restore list position
        	lv.scrollTo(scrollX, scrollY);
	    }
	    else {
            MobileGrid.gLogger.putt("address database not opened\n");
    	    Toast.makeText(getApplicationContext(), "Address database not opened!", Toast.LENGTH_SHORT).show();
	    }
	}
    
    private void calculateDistance (double lat, double lon) {
        MobileGrid.gLogger.putt("calculateDistance from location (%f, %f)\n", lat, lon);
    	
        // The array is indexed like arraylistvalues. Records without columns 4 and 5, or with
        // unparseable coordinates, keep the default 0.0, which getMinDistance then treats as the
        // minimum.
        arraylistdistance = new double[arraylistvalues.size()];
        for(int i = 0; i<arraylistvalues.size(); i++) {
        	String[] addressRecord = arraylistvalues.get(i).clone();
    		try {
	        	if(addressRecord.length>5) {
	        		String floatLat = addressRecord[4];
	        		String floatLon = addressRecord[5];
	        		double doubleLat = Double.parseDouble(floatLat);
	        		double doubleLon = Double.parseDouble(floatLon);

	        		arraylistdistance[i] = getDistance(lat, lon, doubleLat, doubleLon);
	        		MobileGrid.gLogger.putt("distance to %s, %s: %f\n", addressRecord[2], addressRecord[1], arraylistdistance[i]);
	        	}
	        	else {
	                MobileGrid.gLogger.putt("record doesn't have Lat/Lon fields\n");
	        	}
	        } catch (NumberFormatException ex) {
	            MobileGrid.gLogger.putt("number format exception: %s\n", ex.toString());
	        }//catch
        }
    }

    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
    	Location startPoint=new Location("");
    	startPoint.setLatitude(lat1);
    	startPoint.setLongitude(lon1);

    	Location endPoint=new Location("");
    	endPoint.setLatitude(lat2);
    	endPoint.setLongitude(lon2);

    	// distanceTo returns meters as a float, which is widened to double here.
    	return startPoint.distanceTo(endPoint);
    }

    private double getMinDistance() {
    	// The scan starts from the first element, or 0 when there are no distances.
    	double minDistance = (arraylistdistance!=null && arraylistdistance.length>0)?arraylistdistance[0]:0;

    	if(arraylistdistance!=null)
	        for(double distance : arraylistdistance) {
	        	minDistance = (distance < minDistance)?distance:minDistance;
	        }
    	
    	return minDistance;
    }
    
	/**
	 * Called when an item in the ListView is clicked. 
	 * This method fills data in the intent and send response to the caller.
	 */
    @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	Intent intent = new Intent();

    	String[] strHeader;
    	
    	// The header names each column of the returned record; quotes are stripped from an
    	// explicit list, so "\"ST_#\",\"ST_NAME\"" becomes ST_# and ST_NAME.
    	if(m_strUseColumns.contentEquals("*")) {
    		strHeader = sqlHelper.getHeader(m_strTable);
    	}
    	else {
        	strHeader = m_strUseColumns.split(",");
    		for(int i = 0; i<strHeader.length; i++) {
    			strHeader[i] = strHeader[i].replace("\"", "");
    		}
    	}
    	
    	//field: address
    	String[] addressRecord;
    	addressRecord = arraylistvalues.get(position);
    	if(m_bUseLocation) {
    		// In location mode the last column of the record is parsed as a count and returned as
    		// count_dups.
    		int nDups = Integer.parseInt(addressRecord[addressRecord.length-1]);

    		MobileGrid.gLogger.putt("Found duplicated address: %d\n", nDups);
    	
    		intent.putExtra("count_dups", nDups);
    	}

    	intent.putExtra("address", addressRecord);
    	intent.putExtra("header", strHeader);
    	
    	//and location
    	{
    		double startLat, startLon;
    		
    		// The current fix is sent back when present, otherwise the record's own columns 4 and
    		// 5. Outside location mode both values are 0.0.
    		if(m_bUseLocation) {
    			if(m_location!=null) {
    				startLat = m_location.getLatitude();
    				startLon = m_location.getLongitude();
    			}
    			else {
    				startLat = Double.parseDouble(arraylistvalues.get(position)[4]);
    				startLon = Double.parseDouble(arraylistvalues.get(position)[5]);
    			}
    		}
    		else {
				startLat = startLon = 0.0;
    		}
    		      		
    		intent.putExtra("lat", startLat);
    		intent.putExtra("lon", startLon);
    	}
    	
    	setResult(Activity.RESULT_OK, intent);
		finish();
    }
    
    private void showCurrentLocation() {
    	String strInfo;
    	
    	if ( m_location == null ) {
    		m_txtLat.setText("unknown");
    		m_txtLon.setText("");
    	} else {
    		// Two decimals each; the longitude text starts with "/" so the two views read as
    		// lat/lon.
    		strInfo = String.format("%.02f", m_location.getLatitude());
    		m_txtLat.setText(strInfo);
    	
    		strInfo = String.format("/%.02f", m_location.getLongitude());
    		m_txtLon.setText(strInfo);
    	}
    }

	@Override
	public void onLocationChanged(Location location) {
    	if(m_bUseLocation) {
    		// The first fix is always taken. Later fixes replace it only after moving at least
    		// DEVIATION_ERROR meters, and each replacement refreshes the display and reruns the
    		// query.
    		if(m_location != null) {
				if(location.distanceTo(m_location)>=DEVIATION_ERROR) {
			       	//Evaluate addresses list again
		        	m_location = location;
		        	showCurrentLocation();
		        	updateAddressList(m_strFind);
				}
    		}
    		else {
    			m_location = location;
	        	showCurrentLocation();
	        	updateAddressList(m_strFind);
    		}
    	}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(CheckPermissions.hasLocationPermissions(this))
			m_location = m_locationManager.getLastKnownLocation(provider);
    	if(m_bUseLocation)
    		showCurrentLocation();
	}

	@Override
	public void onProviderEnabled(String provider) {
		if(CheckPermissions.hasLocationPermissions(this)) {
			// Updates are registered again for the provider, with its last known fix taken as
			// current.
			m_locationManager.requestLocationUpdates( provider, 0, 0.0f, this );
            MobileGrid.gLogger.putt("onProviderEnabled: %s\n", provider);
	    	m_location = m_locationManager.getLastKnownLocation(provider);
        	if(m_bUseLocation)
        		showCurrentLocation();
    	}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
    {
		if(CheckPermissions.hasLocationPermissions(this)) {
			// Handled like onProviderEnabled: updates are registered again and the provider's last
			// fix becomes current.
			m_locationManager.requestLocationUpdates( provider, 0, 0.0f, this );
	    	m_location = m_locationManager.getLastKnownLocation(provider);
        	if(m_bUseLocation)
        		showCurrentLocation();
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The back arrow releases the same resources as Cancel before closing, leaving the
			// RESULT_CANCELED set in onCreate.
			case android.R.id.home:
				// back arrow in action bar clicked; close the screen
				releaseResources();

				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
    class FieldAddressAdapter extends ArrayAdapter<String[]>
    {
        Activity context;
 
        //custom ArrayAdapter
        FieldAddressAdapter (Activity context)
        {
            // Backed by the arraylistvalues list that exists at construction; updateAddressList
            // builds a new adapter whenever that list is replaced.
            super(context, R.layout.item_customer_field, arraylistvalues);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {        
            // A new row view is inflated for every position instead of reusing convertView.
            View item = context.getLayoutInflater().inflate(R.layout.item_customer_field, null);

    		TextView street = (TextView) item.findViewById(R.id.street);
    		TextView building = (TextView) item.findViewById(R.id.building);
    		TextView suite = (TextView) item.findViewById(R.id.suite);

    		//protection against a changed list
        	if(arraylistvalues.size()>position) {
	        	String[] addressRecord = arraylistvalues.get(position);
	        	if(addressRecord!=null) {
		        	building.setText("Building: "+addressRecord[1]);
		    		street.setText("Street: "+addressRecord[2]);
		    		
		        	if(m_bUseLocation) {
			    		suite.setText("Suite: "+addressRecord[3]);

			    		// Exact equality with the minimum bolds every row tied for nearest, for
			    		// example several records at one coordinate.
			    		if(arraylistdistance[position]==m_minDistance)
			            {
			            	building.setTypeface(Typeface.DEFAULT_BOLD);
			        		street.setTypeface(Typeface.DEFAULT_BOLD);
			        		suite.setTypeface(Typeface.DEFAULT_BOLD);
			            }
			            else
			            {
			            	building.setTextColor(Color.BLACK);
			        		street.setTextColor(Color.BLACK);
			            	suite.setTextColor(Color.BLACK);
			            }
		        	}
	        	}
        	}
                
            return(item);
        }
    }
}
