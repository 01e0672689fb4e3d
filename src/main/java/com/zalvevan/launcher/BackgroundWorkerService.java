/*
 * Runs launcher background chores on an IntentService worker thread, handling one intent at a time
 * and choosing the work by the intent's action. One action starts a weather update when the saved
 * weather data is more than an hour old, and starts or stops WaveService to match the
 * "allow_wave_to_wake" setting. Two actions read contacts from the contacts provider and turn each
 * one that has a phone number into a Contact with a name, a lookup URI and a Base64 PNG thumbnail;
 * the starred/frequent variant replaces what ContactDatabaseHelper holds. The last two actions
 * remove or restart weather and shortcut notifications, depending on the feature flags and on
 * areWeHome.
 */
package com.zalvevan.launcher;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;

import com.zalvevan.launcher.contacts.Contact;
import com.zalvevan.launcher.contacts.ContactDatabaseHelper;
import com.zalvevan.launcher.helpers.ShortcutService;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundWorkerService extends IntentService {

    public static final String ACTION_SERVICES = "com.zalvevan.launcher.action.SERVICES";
    public static final String ACTION_FETCH_ALL_CONTACTS = "com.zalvevan.launcher.action.ACTION_FETCH_ALL_CONTACTS";
    public static final String ACTION_LEFT_CONTACT_BAR = "com.zalvevan.launcher.action.LEFT_CONTACT_BAR";
    public static final String STOP_NOTIFICATIONS = "com.zalvevan.launcher.action.STOP_NOTIFICATIONS";
    public static final String START_NOTIFICATIONS = "com.zalvevan.launcher.action.START_NOTIFICATIONS";

    /**
     * One hour in milliseconds (3,600,000). It is the age limit for saved weather data.
     */
    private static final int HOUR = 3600 * 1000;

    public BackgroundWorkerService() {
        super("BackgroundWorkerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, because every branch below depends on its action.
        if (intent != null) {
            final String action = intent.getAction();

            final Intent waveServiceIntent = new Intent(this, WaveService.class);

            if (ACTION_SERVICES.equals(action)) {
                WeatherInfo weatherInfo = SettingsProvider.getWeatherData(this);
                long oneHourAgo = System.currentTimeMillis() - HOUR;

                // An update starts only when saved data exists and is older than one hour; with no
                // saved data, nothing is fetched here. Example: data stamped 90 minutes ago is
                // older than now minus 60 minutes, so an update starts, while data from 30 minutes
                // ago is kept.
                if (weatherInfo != null &&
                        weatherInfo.getTimestamp() < oneHourAgo) {
                    WeatherService.startUpdate(getApplicationContext());
                }

                boolean allowWaveToWake = SettingsProvider.getBoolean(this, "allow_wave_to_wake", false);

                // WaveService's static running flag stops this from starting a running service or
                // stopping a stopped one. A call happens only when the setting and the flag
                // disagree.
                if (allowWaveToWake && !WaveService.mIsRunning) {
                    getApplicationContext().startService(waveServiceIntent);
                } else if (!allowWaveToWake && WaveService.mIsRunning) {
                    getApplicationContext().stopService(waveServiceIntent);
                }
            } else if (ACTION_FETCH_ALL_CONTACTS.equals(action)) {
                // Queries every contact, sorted by display name. If the cursor is null, nothing is
                // read.
                Cursor contactCursor = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI, null, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                ArrayList<Contact> contacts = new ArrayList<>();

                if (contactCursor != null) {
                    if (contactCursor.getCount() > 0) {
                        while (contactCursor.moveToNext()) {
                            // HAS_PHONE_NUMBER is read as a string and parsed. Integer.parseInt
                            // throws if the value is null or not a number, which ends the handler
                            // for this intent.
                            final int hasPhoneNumber = Integer.parseInt(contactCursor.getString(
                                    contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            final Contact contact = new Contact();

                            // A row without a phone number still adds a Contact to the list at the
                            // end of the loop, with no name, URI or thumbnail set.
                            if (hasPhoneNumber > 0) {
                                final int idColumn = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                                final int lookupKeyColumn = contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                                // The lookup URI pairs the row id with the contact's lookup key,
                                // so the contact can still be resolved if its row id changes.
                                final Uri contactUri = ContactsContract.Contacts.getLookupUri(contactCursor.getLong(idColumn),
                                        contactCursor.getString(lookupKeyColumn));

                                final String name = contactCursor.getString(contactCursor.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));

                                Bitmap photo = null;
                                String imageUri = contactCursor.getString(contactCursor.getColumnIndex(
                                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                                // If the thumbnail URI is missing or the load fails, photo stays
                                // null; the IOException is only printed.
                                if (imageUri != null) {
                                    try {
                                        photo = MediaStore.Images.Media.getBitmap(
                                                this.getContentResolver(), Uri.parse(imageUri));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // With no photo the stream stays empty, and that empty byte array
                                // is what gets Base64-encoded as the thumbnail. The quality
                                // argument of 100 has no effect for PNG.
                                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                if (photo != null) {
                                    photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                }

                                contact.setThumb(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
                                contact.setName(name);
                                contact.setUri(contactUri.toString());

                                // The timestamp is rewritten for each contact that has a phone
                                // number, so it ends up holding the time of the last one
                                // processed.
                                SettingsProvider.putLong(this,
                                        "contacts_frequents_timestamp",
                                        System.currentTimeMillis());
                            }

                            contacts.add(contact);
                        }
                    }

                    // The cursor is closed only when the query returned one.
                    contactCursor.close();
                }
            } else if (ACTION_LEFT_CONTACT_BAR.equals(action)) {
                // Queries the starred and frequently contacted contacts, sorted by display name.
                Cursor contactCursor = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_STREQUENT_URI, null, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                final ContactDatabaseHelper contactDatabaseHelper = new ContactDatabaseHelper(this);

                if (contactCursor != null) {
                    // The stored list is replaced, not added to.
                    contactDatabaseHelper.deleteAllContacts();
                    if (contactCursor.getCount() > 0) {
                        while (contactCursor.moveToNext()) {
                            final int hasPhoneNumber = Integer.parseInt(contactCursor.getString(
                                    contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            final Contact contact = new Contact();

                            if (hasPhoneNumber > 0) {
                                final int idColumn = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                                final int lookupKeyColumn = contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                                final Uri contactUri = ContactsContract.Contacts.getLookupUri(contactCursor.getLong(idColumn),
                                        contactCursor.getString(lookupKeyColumn));

                                final String name = contactCursor.getString(contactCursor.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));

                                Bitmap photo = null;
                                String imageUri = contactCursor.getString(contactCursor.getColumnIndex(
                                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                                if (imageUri != null) {
                                    try {
                                        photo = MediaStore.Images.Media.getBitmap(
                                                this.getContentResolver(), Uri.parse(imageUri));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                if (photo != null) {
                                    photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                }

                                contact.setThumb(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
                                contact.setName(name);
                                contact.setUri(contactUri.toString());

                                SettingsProvider.putLong(this,
                                        "contacts_frequents_timestamp",
                                        System.currentTimeMillis());

                                // Only contacts with a phone number are stored.
                                contactDatabaseHelper.addContact(contact);
                            }

                            contactDatabaseHelper.close();
                        }
                    }

                    contactCursor.close();
                }
            } else if (STOP_NOTIFICATIONS.equals(intent.getAction())) {
                // Notifications are removed only when areWeHome is false, and each one only if its
                // own flag is set.
                if (!areWeHome()) {
                    if (Launcher.mShowForecast) {
                        WeatherService.removeForecastNotification(this);
                    }

                    if (Launcher.mShowCWNotif) {
                        WeatherService.removeCurrentNotification(this);
                    }

                    if (CyanideLauncher.mAppShortcutInUse) {
                        ShortcutService.removeShortcutNotification(this);
                    }
                }
            } else if (START_NOTIFICATIONS.equals(intent.getAction())) {
                // Each notification restarts only when its flag is set and areWeHome is true; the
                // package manager is queried again for each check.
                if (Launcher.mShowForecast && areWeHome()) {
                    WeatherService.startForecastNotificationUpdate(this);
                }

                if (Launcher.mShowCWNotif && areWeHome()) {
                    WeatherService.startCurrentNotificationUpdate(this);
                }

                if (CyanideLauncher.mAppShortcutInUse && areWeHome()) {
                    // The shortcut notification is restarted by sending ShortcutService its
                    // enabled action, not by calling it directly.
                    Intent shortcutIntent = new Intent(this, ShortcutService.class);
                    shortcutIntent.setAction(ShortcutService.SHORTCUT_ACTION_ENABLED);
                    startService(shortcutIntent);
                }
            }
        }
    }

    /**
     * Returns true when the package manager lists a preferred activity that belongs to this
     * package, and false when none does, including when no preferred activities are set at all.
     */
    public boolean areWeHome() {
        final IntentFilter appFilter = new IntentFilter(Intent.ACTION_MAIN);
        appFilter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> appFilters = new ArrayList<>();
        appFilters.add(appFilter);

        final String packageName = getPackageName();
        boolean isHome = false;

        List<ComponentName> activities = new ArrayList<>();
        // With a null package name, preferred activities of every package are written into
        // activities. The loop stops at the first one whose package matches this one.
        getPackageManager().getPreferredActivities(appFilters, activities, null);
        for (final ComponentName act : activities) {
            if (packageName.equals(act.getPackageName())) {
                isHome = true;
                break;
            }
        }

        return isHome;
    }
}
