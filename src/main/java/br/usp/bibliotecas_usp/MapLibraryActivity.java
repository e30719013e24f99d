/*
 * Shows library markers on a map centred on the campus nearest the user, and opens a library's
 * detail screen when its marker's info window is tapped. onCreate fills the shared
 * LibrariesDataModel from the library JSON kept in SharedPreferences, or takes it from
 * getPostLibrary when none is stored, then starts AboutLibrariesMapTask and asks for the map.
 * onMapReady turns on the location layer, builds the campus list, picks the camera target, draws
 * markers and wires the info-window clicks. AboutLibrariesMapTask queries WLibrary.php with the
 * stored version, and when the reply carries a higher version it replaces the model's list, saves
 * the JSON and redraws the markers.
 */
package br.usp.bibliotecas_usp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import br.usp.bibliotecas_usp.utils.Utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLibraryActivity extends AppCompatActivity implements
        OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra key that carries the tapped library's code to AboutLibrariesDetailActivity;
     * MoreActivity also uses this key when it opens the detail screen.
     */
    public static final String EXTRA_MESSAGE = "br.usp.bibliotecas_usp.CODELIBRARY";

    private static final String TAG = "MapLibraryActivity";

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location prompt raised
     * by myLocation.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /*
     * Usaremos as Preferencias para salvar o jSon.
     */
    private static final String PREF_LIBRARIES_JASON_STRING = "pref_libraries_jason_string";

    /**
     * Set in onMapReady; doFirstTime, doSecondTime and the task each get their own reference from
     * LibrariesDataModel.getInstance instead of reading this field.
     */
    private LibrariesDataModel librariesDataModel;

    private boolean mPermissionDenied = false;
    private SupportMapFragment mapFrag;
    /**
     * Camera target; getCenterMap writes it as a side effect as well as returning it.
     */
    private LatLng mCenterMaps;
    /**
     * Stored library JSON read in onCreate; an empty value sends onCreate to doFirstTime, anything
     * else is parsed by doSecondTime.
     */
    private String mJasonFile = "";

    /**
     * Libraries behind the current markers; replaced in onMapReady and in onPostExecute, and
     * searched by name when an info window is tapped.
     */
    private List<Library> listLibraries = new ArrayList<Library>();
    /**
     * Filled by loadCampus; getCenterMap stops at the first point in range, so the order of this
     * list decides which campus wins when several are near.
     */
    private List<Location> campus;

    /**
     * Null until onMapReady; myLocation, showLibrariesOnMap and getCenterMap dereference it, so
     * they need it set first.
     */
    private GoogleMap map;


    // Campos
    double kCuasoLatitude = -23.562650;
    double kCuasoLongitude = -46.727943;

    double kFmLatitude = -23.555274;
    double kFmLongitude = -46.670212;

    double kFauMaranhaoLatitude = -23.545596;
    double kFauMaranhaoLongitude = -46.653389;

    double kMzLatitude = -23.588093;
    double kMzLongitude = -46.610253;

    double kEachLatitude = -23.483853;
    double kEachLongitude = -46.487575;

    double kEsalqLatitude = -22.708482;
    double kEsalqLongitude = -47.639143;

    double kScILatitude = -22.007895;
    double kScILongitude = -47.896421;

    double kScIiLatitude = -22.000465;
    double kScIiLongitude = -47.931440;

    double kPirassunungaLatitude = -21.982747;
    double kPirassunungaLongitude = -47.429706;

    double kRpLatitude = -21.168445;
    double kRpLongitude = -47.854772;

    /**
     * Distance in metres, compared with Location.distanceTo in getCenterMap.
     */
    double kNear = 3000;
    double kRegion = 2000;


    /**
     * Fills the data model before the map exists, so the list is already there when onMapReady
     * reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.maps_libraries_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default is what the next check tests for when nothing has been saved under the
        // key yet.
        mJasonFile = prefs.getString(PREF_LIBRARIES_JASON_STRING, "");

        if (mJasonFile.equals("")) {
            doFirstTime(this);

        } else {
            doSecondTime(this, mJasonFile);
        }

        // The task does its network work on a background thread and redraws the markers in
        // onPostExecute on the main thread.
        new AboutLibrariesMapTask().execute();


        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);

        FragmentManager fm = getSupportFragmentManager();
        // The map fragment from the layout; getMapAsync calls onMapReady on the main thread once
        // the map can be used.
        mapFrag = (SupportMapFragment) fm.findFragmentById(R.id.fragment1);

        mapFrag.getMapAsync(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The action-bar up arrow closes this screen and reports it handled; other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Starts a version check whose onPostExecute replaces the markers drawn further down once
        // the reply arrives.
        new AboutLibrariesMapTask().execute();

        map = googleMap;

        // The location layer has to be on before getCenterMap reads the user's location.
        myLocation();

        // getCenterMap walks the campus list, so it has to be built first.
        loadCampus();
        mCenterMaps = getCenterMap();

        librariesDataModel = LibrariesDataModel.getInstance(this);

        // Reads whatever doFirstTime or doSecondTime stored in the model during onCreate.
        listLibraries = librariesDataModel.getLibrariesByCampiList();

        // An empty list starts one more fetch; the empty list is still drawn now and the task
        // redraws later. A null list skips the extra fetch.
        if(listLibraries != null && listLibraries.size() == 0){
            new AboutLibrariesMapTask().execute();
        }

        showLibrariesOnMap(listLibraries);

        // Flies the camera to the chosen campus over 3000 ms, at zoom 15 with north up.
        googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(mCenterMaps)
                                .zoom(15)
                                .bearing(0)
                                .tilt(90)
                                .build()),
                3000, new GoogleMap.CancelableCallback() {
                    // Both callbacks only log through MyLog, so nothing reacts when the animation
                    // ends or is cancelled.
                    @Override
                    public void onCancel() {
                        MyLog.i("Script", "CancelableCallback.onCancel()");
                    }

                    @Override
                    public void onFinish() {
                        MyLog.i("Script", "CancelableCallback.onFinish()");
                    }
                });

        // Finds the library by comparing its name with the marker title set in showLibrariesOnMap;
        // with two libraries of the same name, the first one in the list opens.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker argMarker) {

                try {

                    for (Library myLibrary : listLibraries) {

                        if (myLibrary.getName().equals(argMarker.getTitle())) {

                            Intent intent = new Intent(MapLibraryActivity.this, AboutLibrariesDetailActivity.class);
                            // The library code is what the detail screen receives under
                            // EXTRA_MESSAGE.
                            intent.putExtra(EXTRA_MESSAGE, myLibrary.getCode());
                            startActivity(intent);
                            break;
                        }
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    MyLog.e("ArrayIndexOutOfBoundsException", " Occured...");
                }

            }
        });

    }


    /*
     * Solicita a permissao de localizacao ou habilita a camada de localizacao do usuario no mapa
     */
    private void myLocation() {

        // Only coarse location is requested. When it is granted from the prompt,
        // onRequestPermissionsResult runs this again to turn the location layer on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

        } else {
            // Needs map to be set; both callers, onMapReady and onRequestPermissionsResult, meet
            // that.
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Replaces the markers with one per library. Each call, including the one from onPostExecute,
     * clears the markers drawn before.
     */
    private void showLibrariesOnMap(List<Library> listLibraries) {
        map.clear();
        for (Library library : listLibraries) {

            LatLng latLng = new LatLng(library.getLatitude(), library.getLongitude());

            // The title is the library name that the info-window listener uses to find the library
            // again; the snippet shows its address.
            map.addMarker(new MarkerOptions().position(latLng)
                .title(library.getName())
                .snippet(library.getAddress())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }


    }


    /**
     * metodo para carregar os campi usados no check da distancia da localizacao do usuario para o campus mais proximo
     */
    private void loadCampus() {

        // The provider string only labels the point; each Location is used only for distanceTo in
        // getCenterMap.
        Location kCuaso = new Location("kCuaso");
        kCuaso.setLatitude(kCuasoLatitude);
        kCuaso.setLongitude(kCuasoLongitude);

        Location kFm = new Location("kFm");
        kFm.setLatitude(kFmLatitude);
        kFm.setLongitude(kFmLongitude);

        Location kFauMaranhao = new Location("kFauMaranhao");
        kFauMaranhao.setLatitude(kFauMaranhaoLatitude);
        kFauMaranhao.setLongitude(kFauMaranhaoLongitude);

        Location kMz = new Location("kMz");
        kMz.setLatitude(kMzLatitude);
        kMz.setLongitude(kMzLongitude);

        Location kEach = new Location("kEach");
        kEach.setLatitude(kEachLatitude);
        kEach.setLongitude(kEachLongitude);

        Location kEsalq = new Location("kEsalq");
        kEsalq.setLatitude(kEsalqLatitude);
        kEsalq.setLongitude(kEsalqLongitude);

        Location kScI = new Location("kScI");
        kScI.setLatitude(kScILatitude);
        kScI.setLongitude(kScILongitude);

        Location kScIi = new Location("kScIi");
        kScIi.setLatitude(kScIiLatitude);
        kScIi.setLongitude(kScIiLongitude);

        Location kPirassununga = new Location("kPirassununga");
        kPirassununga.setLatitude(kPirassunungaLatitude);
        kPirassununga.setLongitude(kPirassunungaLongitude);

        Location kRp = new Location("kRp");
        kRp.setLatitude(kRpLatitude);
        kRp.setLongitude(kRpLongitude);

        // A new list on each call, so running loadCampus twice does not duplicate points.
        campus = new ArrayList<Location>();

        // add all campus
        campus.add(kCuaso);
        // Order matters: kFauMaranhao is about 2 km from kFm, so a user standing at kFauMaranhao
        // is matched to kFm, which is tested first.
        campus.add(kFm);
        campus.add(kFauMaranhao);
        campus.add(kMz);
        campus.add(kEach);
        campus.add(kEsalq);
        campus.add(kScI);
        campus.add(kScIi);
        campus.add(kPirassununga);
        campus.add(kRp);

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Returns the first campus in list order that lies within 3000 m of the user. It falls back to
     * the kCuaso point when none is that close, when getMyLocation throws or when it has no
     * location yet. loadCampus must have run first.
     */
    private LatLng getCenterMap() {

        // Result kept when no campus lies within kNear of the user.
        mCenterMaps = new LatLng(kCuasoLatitude, kCuasoLongitude);

        Location myLocal;

        /*
         * Devido ao Async, o mapa e a localizacao podem nao estar prontos. Nesse caso estaremos passando
         * uma localizacao default, no caso o kCuaso
         */
        try {
            // A null fix is thrown as an exception so that it and any exception from getMyLocation
            // share the same fallback below.
            myLocal = this.map.getMyLocation();
            if (myLocal == null) throw new IllegalStateException("location not ready");
        }
        catch (Exception iSE)
        {
            // The fallback puts the user exactly on kCuaso, so the loop matches kCuaso at distance
            // 0 on its first pass.
            myLocal = new Location("myLocal");
            myLocal.setLatitude(kCuasoLatitude);
            myLocal.setLongitude(kCuasoLongitude);

        }

        /*
         *  verifica a distancia do usuario aos campi
         */
        for (Location location : campus) {
            
            // Metres along the Earth's surface; a user at kFm's point is about 6 km from kCuaso,
            // so kCuaso is skipped and kFm matches at 0 m.
            float d = location.distanceTo(myLocal);

            /* 
             * consideramos até 3km de distancia como proximidades do campus
             */
            if (d <= kNear) { 

                mCenterMaps = new LatLng(location.getLatitude(), location.getLongitude());
                break;
            }
        }

        return mCenterMaps;

    }


    /*
     * Metodo para tratar do primeiro acesso. Onde pega a lista e coloca em nosso
     * modelo de dados
     */
    private void doFirstTime(Context argContext) {

        //primeiro acesso, entao pegamos a lista

        LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(argContext);

        // The JSON is saved before it is parsed, so a string that fails to parse is still stored
        // and goes to doSecondTime on the next start.
        String mJasonFile = librariesDataModel.getPostLibrary(argContext);

        /*
         * salva o jason das bibliotecas em Preferencias apenas como tecnica de backup
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(argContext);
        prefs.edit()
                .putString(PREF_LIBRARIES_JASON_STRING, mJasonFile)
                .apply();

        try {

            JSONObject json = new JSONObject(mJasonFile);
            // getInt throws JSONException when "version" is missing or not a number, which skips
            // both setters below and leaves the model as it was.
            int version = json.getInt("version");

            // The list is set before the version, so a converter failure leaves the version unset
            // as well.
            librariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(mJasonFile));
            librariesDataModel.setLibrariesVersion(version);

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (RuntimeException runtimeE)

        {
            runtimeE.printStackTrace();
        }

    } // end first


    /**
     * Parses the saved JSON into the model without setting the version; if toPosts throws, the
     * setter is never reached, the model keeps its earlier list and the error is only printed.
     */
    private void doSecondTime(Context argContext, String argJsonFile) {

        try {

        	LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(argContext);

            librariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(argJsonFile));

        } catch (RuntimeException runtimeE) {

            runtimeE.printStackTrace();
        }


    } // end second


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant from the prompt turns the location layer on for this session.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MyLog.d(TAG, "onRequestPermissionsResult...");
        // An empty grantResults, which the platform passes when the prompt is interrupted, counts
        // as a denial; map must be set because myLocation turns on the location layer.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && map != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            myLocation();
        }
    }


    /*
     * Async Task para pegar as libraries dos campi
     */
    private class AboutLibrariesMapTask extends AsyncTask<String, Void, String> {

        private Exception exception;

        /**
         * Obtained when the task object is created on the main thread, from the application
         * context.
         */
        LibrariesDataModel librariesDataModel =
                LibrariesDataModel.getInstance(MapLibraryActivity.this.getApplicationContext());

        String wsParams = null;

        @Override
        protected void onPreExecute() {

            wsParams = DataAccess.baseUSLString + "WLibrary.php?"
                    + "version=" + librariesDataModel.getLibrariesVersion();


            MyLog.i("AboutLibrariesTask", "onPreExecute Called ");

        }

        @Override
        protected String doInBackground(String... urls) {

            StringBuilder sbParams = new StringBuilder();
            String result = null;

            try {

                // Sends the model's current version so the server can compare; execute() is called
                // without URLs, so urls is empty and unused.
                List<NameValuePair> nameValuePairs = getNameValuePairs(String.valueOf(librariesDataModel.getLibrariesVersion()));

                /*
                 * One way to add parameters to GET request is appending query parameters to the URL.
                 */

                MyLog.d(TAG, "query params " + Utils.doQueryParams(nameValuePairs));
                MyLog.d(TAG, "url " + DataAccess.baseUSLString + "WLibrary.php");

                // The same query string goes into the URL here and into the request body below.
                URL url = new URL(DataAccess.baseUSLString
                        + "WLibrary.php" + "?"
                        + Utils.doQueryParams(nameValuePairs));

                // The cast needs an https base URL; an http one raises ClassCastException, which
                // the last catch takes, leaving result null.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Milliseconds: 10 s to read and 15 s to connect; a timeout throws an IOException
                // subclass caught below, leaving result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Send the post body
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(Utils.doQueryParams(nameValuePairs));

                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                // Any status other than 200 leaves result null, which onPostExecute treats like a
                // failed request.
                if(responseCode == HttpsURLConnection.HTTP_OK) {

                    InputStream content = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                    String line;
                    sbParams = new StringBuilder();

                    // readLine drops line breaks, so the lines are joined with none between them,
                    // which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {

                        sbParams.append(line);
                    }

                    result = sbParams.toString();

                    reader.close();
                }
                urlConnection.disconnect();


            } catch (ClientProtocolException e) {

                e.printStackTrace();

            } catch (UnknownHostException ukhE) {

                MyLog.e(TAG , "Network is unreachable");

            } catch (IOException e) {

                e.printStackTrace();

            } catch ( Exception e  ) {

                e.printStackTrace();
            }

            // Null on every failure path and on any non-200 reply.
            return result;

        }

        /**
         * Builds the single pair version=argVersion; the capacity of 2 is only a size hint.
         */
        private List<NameValuePair> getNameValuePairs( String argVersion) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);

            pairs.add(new BasicNameValuePair("version", argVersion));

            return pairs;
        }

        @Override
        protected void onPostExecute(String json) {

            MyLog.i("AboutLibrariesTask", "json: " + json);

            // Starting from the stored version means a reply without a usable "version" leaves the
            // comparison below false, and nothing is replaced.
            int versionServer = librariesDataModel.getLibrariesVersion();

            if(json != null) {
                try {

                    JSONObject aJson = new JSONObject(json);

                    versionServer = aJson.getInt("version");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                versionServer = -1 ; // forca a persistir a lista anterior, que esta na lista em memoria
            }

            try {

                // Example: stored version 3 and reply 4 replace the list, save the JSON and set 4;
                // a reply of 3, or a null reply turned into -1, keeps the list.
                if (librariesDataModel.getLibrariesVersion() < versionServer) {

                    librariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(json));

                    /*
                     * salva o jason das libraries em Preferences apenas como tecnica de backup
                     */
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    prefs.edit()
                            .putString(PREF_LIBRARIES_JASON_STRING, json)
                            .apply();

                    // Written last, so if the converter throws, the old version stays and a later
                    // reply with the same version is tried again.
                    librariesDataModel.setLibrariesVersion(versionServer);
                }

                // Runs whether or not anything changed, so the markers are redrawn from the model
                // after every reply.
                listLibraries = librariesDataModel.getLibrariesByCampiList();

                showLibrariesOnMap(listLibraries);

            } catch (RuntimeException runtimeE) {

                runtimeE.printStackTrace();
            }
        }

    } // end ASync



}
