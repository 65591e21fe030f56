/*
 * Settings screen for the wallpaper that turns three list choices into static fields the wallpaper
 * service reads when it draws and reschedules: the refresh interval, whether the location text
 * shows, and whether the info text sits at the top or bottom. onCreate fills each list's entries
 * and reads its current value, and the click listeners read the values again when a list is
 * tapped. applyPreferences reads all three once more when the finish button or back is pressed.
 * The welcome and credits entries open dialogs through onPreferenceTreeClick, and their positive
 * buttons go to the app store page via openMarketPage.
 */
package app.renladex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class    AndromedaPreferencesActivity
    extends     PreferenceActivity
{
	/**
	 * Milliseconds between refreshes; 300000 is 5 × 60 × 1000, five minutes, the same default
	 * every fallback in this class uses.
	 */
	private static long         refreshInterval = 300000;
	private static boolean      locationEnabled = true;
	/**
	 * Looked up by key in onCreate and cast to ListPreference wherever read, so these keys in the
	 * prefs layout must name list preferences.
	 */
	Preference                  refreshRatePref;
	Preference                  locationPref;
	Preference                  infoPositionPref;
    Preference                  welcomePref;
    Preference                  creditsPref;
    /**
     * Public and static, so other classes can read it directly as well as through isInfoAtBottom;
     * true puts the info text at the bottom of the wallpaper.
     */
    public static boolean       infoAtBottom = false;
	
    /**
     * Besides storing the interval, this raises the service's static refreshRequested flag; this
     * class only ever sets that flag to true.
     */
    public static void setRefreshInterval(
        long milliseconds)
    {
    	refreshInterval = milliseconds;
        AndromedaWallpaperService.refreshRequested = true;
    }

    public static void setInfoAtBottom(
        boolean status)
    {
        infoAtBottom = status;
    }
    
    public static boolean isInfoAtBottom()
    {
    	return infoAtBottom;
    }

    public static long getRefreshInterval()
    {
    	return refreshInterval;
    }
    
    public static void setLocationEnabled(
        boolean status)
    {
    	locationEnabled = status;
    }

    public static boolean isLocationEnabled()
    {
    	return locationEnabled;
    }
    
    /**
     * Reads the stored value of each list into the statics and is called from finish, back and the
     * list click listeners. Long.valueOf throws on a null or non-numeric value, and the catch then
     * sends all three lists back to five minutes, location on and info at top. Boolean.valueOf
     * does not throw; it maps null or anything but "true" to false. Settings applied before the
     * throw keep their new values.
     */
    final void applyPreferences()
    {
    	try {
    	    setRefreshInterval(
    	            Long.valueOf(((ListPreference) refreshRatePref).getValue())
    	        );
    	    setLocationEnabled(
    	            Boolean.valueOf(((ListPreference) locationPref).getValue())
    	        );
            setInfoAtBottom(
                    Boolean.valueOf(((ListPreference) infoPositionPref).getValue())
                );
    	}
        catch (
            Exception e)
        {
               setRefreshInterval(300000);
               ((ListPreference) refreshRatePref).setDefaultValue("300000");
               ((ListPreference) refreshRatePref).setValue("300000");
               ((ListPreference) locationPref).setValue("true");
               ((ListPreference) infoPositionPref).setValue("false");
        }
	    // Forces the window's view hierarchy to redraw after the values change.
	    getWindow().getDecorView().invalidate();
        super.onResume();
    }
    
	/**
	 * Starts the view intent only with a connected network. getActiveNetworkInfo returns null when
	 * there is no default network, which the null test covers, and in that case only a short toast
	 * appears.
	 */
	public void openMarketPage()
	{
		// check to make sure device is connected to some kind of data network.
	    ConnectivityManager cm =
            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    boolean isConnected = (activeNetwork != null) &&
                              (activeNetwork.isConnected());

	    if(isConnected) 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=cbdb.eyesonearth"));
	        startActivity(intent);
		} 
		else 
		{
	        Toast.makeText(
                this.getApplicationContext(),
                "Connection error.",
                Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Apply first, because the superclass's back handling finishes the activity.
		applyPreferences();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
		// addPreferencesFromResource must run before every findPreference call below, or each
		// lookup returns null.
		super.onCreate(savedInstanceState);
		
		// read preference layout for user interface.
	    addPreferencesFromResource(R.xml.prefs);
	    
	    // set up welcome message.
	    welcomePref = getPreferenceScreen().findPreference("welcome");
	    welcomePref.setOnPreferenceClickListener(welcomeClickListener);  
	    
		// set up refresh rate preference.
	    refreshRatePref = getPreferenceScreen().findPreference("refreshRate");
	    // Labels and values pair by index, so the label at position i must match the milliseconds
	    // at position i; for example "4 hours" pairs with 14400000 = 4 × 3600000.
	    final CharSequence[] entries = {"5 minutes", "10 minutes", "30 minutes",
					                     "1 hour", "4 hours",  "8 hours", "24 hours"};
	    final CharSequence[] entryValues = {"300000", "600000", "1800000",
					                         "3600000", "14400000",  "28800000", "86400000"};
	    ((ListPreference) refreshRatePref).setEntries(entries);
	    ((ListPreference) refreshRatePref).setEntryValues(entryValues);
	    ((ListPreference) refreshRatePref).setDefaultValue("300000");
	    // When no value has been stored yet, getValue is null, so Long.valueOf throws and the
	    // catch installs the five-minute default.
	    try {
	        setRefreshInterval(
	            Long.valueOf(((ListPreference) refreshRatePref).getValue())
	            );
	    	}
	    catch (
	        Exception e)
	    {
	    	setRefreshInterval(300000);
	    	((ListPreference) refreshRatePref).setDefaultValue("300000");
	    	((ListPreference) refreshRatePref).setValue("300000");
	    }
	    refreshRatePref.setOnPreferenceClickListener(refreshRateClickListener);

        // set up info position preference.
        infoPositionPref = getPreferenceScreen().findPreference("infoPosition");
        // Labels and values pair by index: "Bottom" stores "true", meaning info at bottom, and
        // "Top" stores "false".
        final CharSequence[] infoEntries = {"Bottom",  "Top"};
        final CharSequence[] infoEntryValues = {"true", "false"};
        ((ListPreference) infoPositionPref).setEntries(infoEntries);
        ((ListPreference) infoPositionPref).setEntryValues(infoEntryValues);
        ((ListPreference) infoPositionPref).setDefaultValue("false");
        // parseBoolean turns a missing value into false, so with nothing stored the info text
        // starts at the top.
        try{
            setInfoAtBottom(
                Boolean.parseBoolean(((ListPreference) infoPositionPref).getValue())
                );
        	}
        catch (
    	    Exception e)
    	{
            setInfoAtBottom(true);
            ((ListPreference) infoPositionPref).setDefaultValue("Top");
            ((ListPreference) infoPositionPref).setValue("false");
    	}
        infoPositionPref.setOnPreferenceClickListener(infoPositionClickListener);
        
        // set up location preference.
        locationPref = getPreferenceScreen().findPreference("enableLocation");
	    // "On" stores "true" and "Off" stores "false", read back with parseBoolean the same way as
	    // the info position.
	    final CharSequence[] locationEntries = {"On",  "Off"};
	    final CharSequence[] locationEntryValues = {"true", "false"};
	    ((ListPreference) locationPref).setEntries(locationEntries);
	    ((ListPreference) locationPref).setEntryValues(locationEntryValues);
	    ((ListPreference) locationPref).setDefaultValue("true");
	    try{
	        setLocationEnabled(
	            Boolean.parseBoolean(((ListPreference) locationPref).getValue())
	            );
        	}
        catch (
	        Exception e)
	    {
	    	setLocationEnabled(true);
	    	((ListPreference) locationPref).setDefaultValue("On");
	    	((ListPreference) locationPref).setValue("true");
	    }
	    locationPref.setOnPreferenceClickListener(locationClickListener);
	    
	    // set up credits message.
	    creditsPref = getPreferenceScreen().findPreference("credits");
	    creditsPref.setOnPreferenceClickListener(creditsClickListener);

	    // set up finish button.
	    Preference finishPref = findPreference("button");
	    // The finish button applies the current choices and closes the screen.
	    finishPref.setOnPreferenceClickListener(new FinishPreferenceListener(this));
	    
        } // onCreate()
	
	/**
	 * A click reaches this method only when the preference's own click listener returns false, as
	 * the welcome and credits listeners do; the three list listeners return true, so their clicks
	 * never get here.
	 */
	@Override
    public boolean onPreferenceTreeClick(
        PreferenceScreen preferenceScreen,
        Preference preference)
    {
		// Matches the exact objects found in onCreate; the two dialogs differ only in message and
		// positive-button listener.
		if (preference.equals(welcomePref))
		{
            AlertDialog.Builder   welcomeDialogBuilder = new AlertDialog.Builder(this);
            welcomeDialogBuilder
                .setMessage(R.string.welcome_message)
                .setPositiveButton("Get full version", new WelcomeDialogOkListener(this))
                .setNegativeButton(R.string.ok, new WelcomeDialogCancelListener(this));
            AlertDialog welcomeDialog = welcomeDialogBuilder.create();
            welcomeDialog.show();
		}
		else if (preference.equals(creditsPref))
		{
            AlertDialog.Builder   creditsDialogBuilder = new AlertDialog.Builder(this);
            creditsDialogBuilder
                .setMessage(R.string.credits_message)
                .setPositiveButton("Get full version", new CreditsDialogOkListener(this))
                .setNegativeButton(R.string.ok, new CreditsDialogCancelListener(this));
            AlertDialog creditsDialog = creditsDialogBuilder.create();
            creditsDialog.show();
        }
		return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
	
	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so these
	 * listeners already exist when onCreate attaches them; each holds this activity to reach its
	 * fields.
	 */
	Preference.OnPreferenceClickListener welcomeClickListener = new WelcomeClickListener(this); 
	Preference.OnPreferenceClickListener creditsClickListener = new CreditsClickListener(this); 
	Preference.OnPreferenceClickListener refreshRateClickListener = new RefreshRateClickListener(this); 
	Preference.OnPreferenceClickListener infoPositionClickListener = new InfoPositionClickListener(this); 
	Preference.OnPreferenceClickListener locationClickListener = new LocationClickListener(this); 

} // class AndromedaPreferencesActivity
