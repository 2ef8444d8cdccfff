/*
 * Shows stored visit points on a Google map, ordered into a nearest-next route that starts at the
 * device's position, as numbered markers whose info window can pass a stop to an external
 * navigation app. onCreateView inflates the layout, finds the map fragment and asks for the map.
 * onMapReady then does the rest in a fixed order: load rows into listaPuntos, fit the camera,
 * build the route in listaPuntosaux1 with one obtenerDistancias call per point, copy the route
 * back into listaPuntos, set up the info window, and draw the markers. After that, a listaPuntos
 * index is the visiting position that picks each marker icon, and the info window and
 * abrirWaze/abrirMaps find entries by the ID carried in each marker's snippet.
 */
package com.app.visitas;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.visitas.model.Punto;
import com.app.visitas.model.Values;
import com.app.visitas.model.db.ValuesRepository;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to getMapAsync as the OnMapReadyCallback, so onMapReady runs only after
 * onCreateView has set mapFragment, mapWrapperLayout and listaMarkers.
 */
public class MapsActivity extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    private View main_view;
    private GoogleMap mMap;
    private MapFragment mapFragment;
    /**
     * Starts as one Punto per repository row in row order. obtenerDistancias also writes to these
     * same objects: null coordinates become "0.0" and each gets a distance. The route loop zeroes
     * entries it has used, and then the array is overwritten with the route copies, so from the
     * end of onMapReady on, index i means the (i+1)-th stop.
     */
    private Punto[] listaPuntos;
    /**
     * Created in onCreateView and filled by mostrarMarkers with one Marker per drawn stop.
     */
    private List<Marker> listaMarkers;
    /**
     * A single inflated view shared by every marker; getInfoContents refills its title and snippet
     * before each display.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private Button infoButtonWaze;
    private Button infoButtonMaps;
    /**
     * The route in visiting order. Slot r is filled in round r with a fresh Punto copied from the
     * nearest remaining point, so it keeps coordinates that the original loses when zeroed.
     */
    Punto[] listaPuntosaux1;
    /**
     * Rows from ValuesRepository. Judging by the argument order of the second Punto call, field2
     * becomes the ID, field15 the name, field20 the latitude and field21 the longitude.
     */
    public List<Values> values;
    TableLayout table;
    private OnInfoWindowElemTouchListener infoButtonListenerWaze;
    private OnInfoWindowElemTouchListener infoButtonListenerMaps;
    /**
     * Found in onCreateView and given the map in onMapReady. getInfoContents registers each marker
     * whose ID is found in listaPuntos with it, together with infoWindow.
     */
    private MapWrapperLayout mapWrapperLayout;

    public MapsActivity() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a previous main_view is removed from its container
        // first.
        if (main_view != null) {
            ViewGroup parent = (ViewGroup) main_view.getParent();
            if (parent != null)
                parent.removeView(main_view);
        }
        try {
            main_view = inflater.inflate(R.layout.activity_maps, container, false);

            setHasOptionsMenu(true);

            // The wrapper is looked up in this fragment's own layout, but the map fragment itself
            // is looked up through the activity's framework fragment manager by its id.
            mapWrapperLayout = (MapWrapperLayout) main_view.findViewById(R.id.map_relative_layout);

            mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called back later, so nothing below this point in onCreateView can use
            // mMap.
            mapFragment.getMapAsync(this);

            // A new list on every view creation, so markers from an earlier view are not kept
            // here.
            listaMarkers = new ArrayList<Marker>();
        } catch (InflateException e) {

            // If inflation fails, the previous main_view is returned, which may be null.
            System.out.println("error main view " + e);
        }

        return main_view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Removes markers left from an earlier onMapReady on the same map before the route is
        // drawn again.
        mMap.clear();

        // The wrapper receives the map and 59 dp turned into pixels by getPixelsFromDp; at density
        // 2.0 that is (int)(118 + 0.5) = 118.
        this.mapWrapperLayout.init(this.mMap, getPixelsFromDp(getActivity(), 59));


        // With neither location permission granted the method stops here. The map keeps its
        // wrapper setup, but no points are loaded, no info window adapter is set and no markers
        // are drawn.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Allowed only because the permission check above returned early when both permissions
        // were missing.
        mMap.setMyLocationEnabled(true);

        ValuesRepository dataSourceList = ValuesRepository.getInstance(getActivity());
        values = dataSourceList.getAll();

        int i = 0;

        // The array size matches the row count, and the route arrays below use the same length.
        listaPuntos = new Punto[values.size()];
        Punto puntoaux = null;

        // Collects every parsed point plus the current position. conPuntos records whether
        // anything was added, because build() on an empty builder throws.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean conPuntos = false;

        System.out.println( "values.size()" + String.valueOf( values.size() ) );

        for( i=0; i< values.size() ; i ++ ) {

            puntoaux = new Punto(values.get(i).field2, values.get(i).field15, values.get(i).field20, values.get(i).field21);
            listaPuntos[i] = puntoaux;
            System.out.println( "values" + String.valueOf( i ) + " 1 " + values.get( i ).field1 + " 2 " + values.get( i ).field2+ " 3 " + values.get( i ).field3 + " 4 " + values.get( i ).field4 + " 5 " + values.get( i ).field5 + " 6 " + values.get( i ).field6 + " 7 " + values.get( i ).field7 + " 8 " + values.get( i ).field8 + " 9 " + values.get( i ).field9 + " 10 " + values.get( i ).field10 +
                            " 11 " + values.get( i ).field11 + " 12 " + values.get( i ).field12+ " 13 " + values.get( i ).field13 + " 14 " + values.get( i ).field14 + " 15 " + values.get( i ).field15 + " 16 " + values.get( i ).field16 + " 17 " + values.get( i ).field17 + " 18 " + values.get( i ).field18 + " 19 " + values.get( i ).field19 + " 20 " + values.get( i ).field20 +
                            " 21 " + values.get( i ).field21 + " 22 " + values.get( i ).field22+ " 23 " + values.get( i ).field23 + " 24 " + values.get( i ).field24 + " 25 " + values.get( i ).field25 + " 26 " + values.get( i ).field26 + " 27 " + values.get( i ).field27 + " 28 " + values.get( i ).field28 + " 29 " + values.get( i ).field29 + " 30 " + values.get( i ).field30 +



                            " " + values.get( i ).field31 + " " + values.get( i ).field32+ " " + values.get( i ).field32 + " " + values.get( i ).field32 + " " + values.get( i ).field35 + " " + values.get( i ).field36 + " " + values.get( i ).field37 + " " + values.get( i ).field38 + " " + values.get( i ).field39 +
                            " " + values.get( i ).field40 + " " + values.get( i ).field41+ " " + values.get( i ).field42 + " " + values.get( i ).field43 + " " + values.get( i ).field44 + " " + values.get( i ).field45 + " " + values.get( i ).field46 + " " + values.get( i ).field47 + " " + values.get( i ).field48 + " " + values.get( i ).field49 +
                            " " + values.get( i ).field50 + " "  );
            // Only points with a usable latitude widen the camera bounds; coordinates that don't
            // parse leave them as they are.
            if( puntoaux.getLatitud() != null && puntoaux.getLatitud().isEmpty() == false && puntoaux.getLatitud().equals("0.0") == false && puntoaux.getLatitud().equals("0") == false  ) {
                try {
                    // Only the latitude is screened above; a longitude that fails to parse also
                    // lands in the catch.
                    builder.include(new LatLng(Double.parseDouble(puntoaux.getLatitud()), Double.parseDouble(puntoaux.getLongitud())));
                    conPuntos = true;
                } catch (NumberFormatException e) {
                    // Skipping also skips the second log line for that row, so that log lists only
                    // points that widened the bounds.
                    continue;
                }

                System.out.println( "values" + String.valueOf( i ) + " 1 " + values.get( i ).field1 + " 2 " + values.get( i ).field2+ " 3 " + values.get( i ).field3 + " 4 " + values.get( i ).field4 + " 5 " + values.get( i ).field5 + " 6 " + values.get( i ).field6 + " 7 " + values.get( i ).field7 + " 8 " + values.get( i ).field8 + " 9 " + values.get( i ).field9 + " 10 " + values.get( i ).field10 +
                                                        " 11 " + values.get( i ).field11 + " 12 " + values.get( i ).field12+ " 13 " + values.get( i ).field13 + " 14 " + values.get( i ).field14 + " 15 " + values.get( i ).field15 + " 16 " + values.get( i ).field16 + " 17 " + values.get( i ).field17 + " 18 " + values.get( i ).field18 + " 19 " + values.get( i ).field19 + " 20 " + values.get( i ).field20 +
                                                        " 21 " + values.get( i ).field21 + " 22 " + values.get( i ).field22+ " 23 " + values.get( i ).field23 + " 24 " + values.get( i ).field24 + " 25 " + values.get( i ).field25 + " 26 " + values.get( i ).field26 + " 27 " + values.get( i ).field27 + " 28 " + values.get( i ).field28 + " 29 " + values.get( i ).field29 + " 30 " + values.get( i ).field30 +



                                                        " " + values.get( i ).field31 + " " + values.get( i ).field32+ " " + values.get( i ).field32 + " " + values.get( i ).field32 + " " + values.get( i ).field35 + " " + values.get( i ).field36 + " " + values.get( i ).field37 + " " + values.get( i ).field38 + " " + values.get( i ).field39 +
                                                        " " + values.get( i ).field40 + " " + values.get( i ).field41+ " " + values.get( i ).field42 + " " + values.get( i ).field43 + " " + values.get( i ).field44 + " " + values.get( i ).field45 + " " + values.get( i ).field46 + " " + values.get( i ).field47 + " " + values.get( i ).field48 + " " + values.get( i ).field49 +
                                                        " " + values.get( i ).field50 + " "  );
            }
        }




        LocationManager locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        Criteria criteria = new Criteria();
        // Passing false to getBestProvider may name a disabled provider, whose last fix can be
        // null; the fallback below then scans enabled providers.
        Location location = locationManager.getLastKnownLocation( locationManager.getBestProvider( criteria, false ) );
        System.out.println( "location " + location );

        if( location == null  ) {
            // Falls back to the most accurate last fix over all enabled providers, which is still
            // null when none has one.
            location =  getLastKnownLocation();
        }

        // The current position is included when some provider has a fix. Without one the route
        // starts from 0,0, which the camera leaves out.
        if( location != null ) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            conPuntos = true;
        } else {
            // A Location built like this sits at latitude 0, longitude 0, so obtenerDistancias
            // always receives a non-null start.
            location = new Location( LocationManager.GPS_PROVIDER );
        }

        // Padding 0 fits the bounds edge to edge. This overload needs the map view to be already
        // laid out. build() throws on an empty builder, so with no point at all the camera stays.
        if( conPuntos )
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

        // Greedy nearest-next ordering. Each round takes the point nearest to location, stores a
        // copy, moves location onto it and zeroes it in listaPuntos so later rounds rank it last.
        // Start at 0,0 with P at 0,0.01, R at 0,0.02 and Q at 0,0.03. Round 0 picks P (about 1112
        // m). From P, R is about 1112 m and Q about 2224 m, so round 1 picks R, and round 2 picks
        // Q: the route is P, R, Q.
        listaPuntosaux1 = new Punto[listaPuntos.length];

        Punto distanciapunto = null;

        for(int r = 0; r < listaPuntosaux1.length; r++) {


            // location is the user's position in the first round and the previously chosen stop
            // afterwards. The index argument is not read by obtenerDistancias.
            distanciapunto = obtenerDistancias( location, r );
            // The copy must be made before the zeroing loop below; otherwise the route would keep
            // "0" coordinates and lose the marker.
            listaPuntosaux1[r]  = new Punto( distanciapunto.getID(),  distanciapunto.getNOMBRE_ESTABLECIMIENTO(), String.valueOf( distanciapunto.getLatitud() ), String.valueOf( distanciapunto.getLongitud() ));
            System.out.println( "entro id " + listaPuntosaux1[r].getID() + " " + listaPuntosaux1[r].getNOMBRE_ESTABLECIMIENTO() + " " + listaPuntosaux1[r].getLatitud() );
            // The Location object itself is moved to the chosen stop, so the next step measures
            // distances from here rather than from the user. A stop whose coordinates don't parse
            // leaves it where it was.
            try {
                location.setLatitude( Double.parseDouble( distanciapunto.getLatitud()) );
                location.setLongitude( Double.parseDouble( distanciapunto.getLongitud() ) );
            } catch (NumberFormatException e) {
            }
            // Every entry with the chosen ID is zeroed, so a duplicate ID is used up in one round.
            // The leftover rounds then pick already zeroed entries, and their copies carry "0",
            // which mostrarMarkers skips.
            for( int j=0; j< listaPuntos.length; j++) {

                if( listaPuntos[j].getID().equals( distanciapunto.getID() )) {

                    listaPuntos[j].setLatitud( "0" );
                    listaPuntos[j].setLongitud( "0" );
                }
            }
            // Logs the route after each round; slots not filled yet print "nulo".
            imprimeArrayPuntos( listaPuntosaux1 );
        }



        // From here on listaPuntos holds the route copies in visiting order, which the marker
        // icons, the info window lookup and abrirWaze/abrirMaps all depend on.
        for(i = 0; i < listaPuntosaux1.length; i++) {

            listaPuntos[i] = listaPuntosaux1[i];
        }


        // Inflated once with no parent and reused for every marker, so its buttons and table are
        // shared by all markers.
        infoWindow = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
        infoTitle = (TextView)infoWindow.findViewById(R.id.title);
        infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);
        infoButtonWaze = (Button)infoWindow.findViewById(R.id.buttonWaze);
        infoButtonMaps = (Button)infoWindow.findViewById(R.id.buttonMaps);
        table = (TableLayout)infoWindow.findViewById(R.id.table);

        // This listener and the Maps one below learn which marker they act on through setMarker in
        // getInfoContents, which runs each time a window is shown.
        infoButtonListenerWaze = new OnInfoWindowElemTouchListener(infoButtonWaze,
                getResources().getDrawable(R.drawable.round_but_green_sel),
                getResources().getDrawable(R.drawable.round_but_red_sel))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                // Strips the six-character "Guia: " prefix that mostrarMarkers writes into each
                // snippet, so "Guia: 17" gives the ID "17".
                String s = marker.getSnippet().substring(6);

                abrirWaze( s );
            }
        };
        infoButtonWaze.setOnTouchListener(infoButtonListenerWaze);


        infoButtonListenerMaps = new OnInfoWindowElemTouchListener(infoButtonMaps,
                getResources().getDrawable(R.drawable.round_but_green_sel),
                getResources().getDrawable(R.drawable.round_but_red_sel))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {


                String s = marker.getSnippet().substring(6);

                abrirMaps( s );

            }
        };
        infoButtonMaps.setOnTouchListener(infoButtonListenerMaps);


        // Returning null from getInfoWindow makes the Maps library keep its default window frame
        // and take only the contents from getInfoContents.
        this.mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {


                System.out.println("markerid" + marker.getId() + " markersnippet " + marker.getSnippet() );

                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());

                // Both buttons are pointed at the marker whose window is being built, so a later
                // confirmed click acts on the window currently shown.
                infoButtonListenerWaze.setMarker(marker);
                infoButtonListenerMaps.setMarker(marker);


                // Same "Guia: " prefix removal as in the button listeners.
                String s = marker.getSnippet().substring(6);

                int index = -1;


                // The scan has no break, so index ends as the last match; it is only tested for
                // -1.
                for(int j=0; j< listaPuntos.length   ; j++ ) {

                    if( listaPuntos[j].getID().equals( s ) ) {

                        index = j;
                    }
                }

                // Both branches return the same view. The only difference is that the wrapper
                // layout learns about the marker only when its ID is in listaPuntos.
                if (index != -1) {

                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                    return infoWindow;

                } else {

                    return infoWindow;
                }
            }
        });

        // Drawn last, after listaPuntos has been replaced with the route order that numbers the
        // icons.
        mostrarMarkers();

    }

    //FUNCIONES PARA ENCONTRAR LA UBICACION MAS CERCANA

    static void imprimeArrayPuntos( Punto[] puntos ) {

        // Prints each slot with a 1-based position and the ID, name and latitude; null slots print
        // "nulo".
        for( int i=0; i<puntos.length; i++ ) {
            if( puntos[i]!=null )
                System.out.println((i + 1) + ". " + puntos[i].getID() + " - Altura: " + puntos[i].getNOMBRE_ESTABLECIMIENTO() + " - Edad: " + puntos[i].getLatitud());
            else
                System.out.println( "nulo" );
        }
    }

    /**
     * Returns the element of listaPuntos nearest to puntoActual and records a distance in metres
     * on every element. The caller always has at least one point, so checkPoints[0] exists.
     */
    private Punto obtenerDistancias(Location puntoActual, int CheckAux ){

        Location checkPoint = null;

        double userLatA = 0;
        double userLngA = 0;

        double validLatB = 0;
        double validLngB = 0;

        // The caller always passes a non-null Location, so the fallback to getLastKnownLocation is
        // not taken from onMapReady.
        if( puntoActual != null ) {

            checkPoint = puntoActual;

        } else {

            checkPoint = getLastKnownLocation();
        }

        userLatA = checkPoint.getLatitude();
        userLngA = checkPoint.getLongitude();


        // objeto para almacenar todos los puntos que se compararan
        Punto[] checkPoints = new  Punto[listaPuntos.length];
        // The copy holds the same Punto references. The coordinate and distance setters below
        // therefore change listaPuntos entries too, while sorting reorders only the copy and
        // leaves listaPuntos in its order.
        for( int i=0; i< listaPuntos.length; i++ ) {

            checkPoints[i] = listaPuntos[i];
        }

        for (int i=0; i < checkPoints.length; i++)
        {

            // Empty or missing coordinates become "0.0", so the test below sends them to the
            // no-coordinates branch.
            if( checkPoints[i].getLatitud() == null || checkPoints[i].getLatitud().equals( "" ) ) {

                checkPoints[i].setLatitud( "0.0" );
                checkPoints[i].setLongitud( "0.0" );
            }

            // "0.0" and "0" mark points with no position or points already used by the route; they
            // get the 1,000,000,000 m distance in the else branch.
            if ( (!checkPoints[i].getLatitud().equals( "0.0" )  ) && (checkPoints[i].getLatitud().equals( "0" ) == false)  ) {

                try {

                    validLatB = Double.parseDouble( checkPoints[i].getLatitud() );
                    validLngB = Double.parseDouble( checkPoints[i].getLongitud() );

                    // The haversine formula: a is the squared half-chord between the two points
                    // and c the central angle in radians.
                    double dLat = Math.toRadians(validLatB - userLatA);
                    double dLon = Math.toRadians(validLngB - userLngA);

                    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                            Math.cos(Math.toRadians(userLatA)) * Math.cos(Math.toRadians(validLatB)) *
                                    Math.sin(dLon/2) * Math.sin(dLon/2);

                    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

                    // The angle c is scaled by the sphere radius in this constant to give
                    // kilometres. From 0,0 to 0,1, c is about 0.017453 and d is about 111.226 km.
                    double d = 6372.795477598 * c;

                    DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));

                    // Converts kilometres to metres and rounds to two decimals by going through
                    // the DecimalFormat string, written with a point whatever the device locale.
                    d = Double.parseDouble(df.format( d * 1000 ));

                    // Set on the shared object, so listaPuntos sees the same distance.
                    checkPoints[i].setDistancia( d );



                } catch (NumberFormatException e) {

                    // A coordinate that fails to parse gets the same far-away distance as an
                    // unusable one, so it ranks behind every real point.
                    checkPoints[i].setDistancia( 1000000000 );
                }
            } else {

                checkPoints[i].setDistancia( 1000000000 );
            }
        }

        // Uses Punto's natural order. The result is treated as the nearest stop, which holds only
        // if that order ranks by the distance just set.
        Arrays.sort( checkPoints  );

        return checkPoints[0];
    }

    private Location getLastKnownLocation() {


        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked (getProviders(true)); each one's last fix is compared
        // below.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

            Location l = mLocationManager.getLastKnownLocation(provider);
            System.out.println("last known location, provider: + " + provider + ", location: " + l);

            if (l == null) {
                continue;
            }
            // Android's accuracy is a radius in metres, so the smaller value wins. With fixes of
            // 20 m and 5 m the 5 m one is kept. The first non-null fix is taken before any
            // comparison.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                System.out.println("found best last known location: " + l);
                bestLocation = l;
            }
        }
        // Null when every enabled provider had no last fix or none is enabled.
        if (bestLocation == null) {
            return null;
        }
        return bestLocation;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // Converts dp to pixels with the screen density, adding 0.5 so the int cast rounds to
        // nearest. At density 1.5, 59 dp gives 88.5 + 0.5 = 89.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void mostrarMarkers()   {




        // onMapReady calls this on the main thread, where runOnUiThread runs the action at once,
        // so the markers exist when onMapReady returns.
        getActivity().runOnUiThread(new Runnable() {


            public void run() {

                // R.drawable.movil is the icon kept for route positions from 60 on.
                BitmapDrawable bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.movil);

                for (int i = 0; i < listaPuntos.length; i++) {

                    // Zeroed and empty entries are skipped but still take up their index, so the
                    // numbers on the icons follow route positions even when a stop is hidden.
                    if ( (listaPuntos[i].getLatitud().equals("0") == false) && (listaPuntos[i].getLatitud().equals("") == false) && (listaPuntos[i].getLatitud().equals("0.0") == false) ) {

                        bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.movil);

                        // Index 0 takes R.drawable.uno, and each further index up to 59
                        // (R.drawable.sesenta) takes its own drawable. Only one test can match for
                        // a given index.
                        if (i == 0) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.uno);
                        }

                        if (i == 1) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.dos);
                        }

                        if (i == 2) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.tres);
                        }

                        if (i == 3) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuatro);
                        }

                        if (i == 4) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cinco);
                        }

                        if (i == 5) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.seis);
                        }

                        if (i == 6) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.siete);
                        }

                        if (i == 7) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.ocho);
                        }

                        if (i == 8) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.nueve);
                        }

                        if (i == 9) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.diez);
                        }

                        if (i == 10) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.once);
                        }

                        if (i == 11) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.doce);
                        }

                        if (i == 12) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.trece);
                        }

                        if (i == 13) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.catorce);
                        }

                        if (i == 14) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.quince);
                        }

                        if (i == 15) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.dieciseis);
                        }

                        if (i == 16) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.diecisiete);
                        }

                        if (i == 17) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.dieciocho);
                        }

                        if (i == 18) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.diecinueve);
                        }

                        if (i == 19) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veinte);
                        }

                        if (i == 20) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintiuno);
                        }

                        if (i == 21) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintidos);
                        }

                        if (i == 22) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintitres);
                        }

                        if (i == 23) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veinticuatro);
                        }

                        if (i == 24) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veinticinco);
                        }

                        if (i == 25) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintiseis);
                        }

                        if (i == 26) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintisiete);
                        }

                        if (i == 27) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintiocho);
                        }

                        if (i == 28) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.veintinueve);
                        }

                        if (i == 29) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treinta);
                        }

                        if (i == 30) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintayuno);
                        }

                        if (i == 31) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaydos);
                        }

                        if (i == 32) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaytres);
                        }

                        if (i == 33) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaycuatro);
                        }

                        if (i == 34) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaycinco);
                        }

                        if (i == 35) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintayseis);
                        }

                        if (i == 36) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaysiete);
                        }

                        if (i == 37) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintayocho);
                        }

                        if (i == 38) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.treintaynueve);
                        }

                        if (i == 39) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarenta);
                        }

                        if (i == 40) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentayuno);
                        }

                        if (i == 41) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaydos);
                        }

                        if (i == 42) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaytres);
                        }

                        if (i == 43) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaycuatro);
                        }

                        if (i == 44) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaycinco);
                        }

                        if (i == 45) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentayseis);
                        }

                        if (i == 46) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaysiete);
                        }

                        if (i == 47) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentayocho);
                        }

                        if (i == 48) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cuarentaynueve);
                        }

                        if (i == 49) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuenta);
                        }

                        if (i == 50) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentayuno);
                        }

                        if (i == 51) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaydos);
                        }

                        if (i == 52) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaytres);
                        }

                        if (i == 53) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaycuatro);
                        }

                        if (i == 54) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaycinco);
                        }

                        if (i == 55) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentayseis);
                        }

                        if (i == 56) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaysiete);
                        }

                        if (i == 57) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentayocho);
                        }

                        if (i == 58) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.cincuentaynueve);
                        }

                        if (i == 59) {
                            bitmapdraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.sesenta);
                        }



                        Bitmap b = bitmapdraw2.getBitmap();
                        // Every icon is scaled to 30 by 30 pixels regardless of density, without
                        // filtering.
                        Bitmap smallMarker = Bitmap.createScaledBitmap(b, 30, 30, false);

                        // A stop whose coordinates don't parse gets no marker.
                        LatLng coord;
                        try {
                            // Coordinates go through float, about seven significant digits, so
                            // -34.6037222 becomes roughly -34.60372.
                            coord = new LatLng(Float.parseFloat(listaPuntos[i].getLatitud()), Float.parseFloat(listaPuntos[i].getLongitud()));
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        // The snippet format "Guia: " + ID is what every substring(6) in this
                        // class depends on.
                        listaMarkers.add(mMap.addMarker(new MarkerOptions().position(coord).title("Nombre: " + listaPuntos[i].getNOMBRE_ESTABLECIMIENTO()).snippet("Guia: " + listaPuntos[i].getID()).icon(BitmapDescriptorFactory.fromBitmap(smallMarker))));

                    }
                }
            }
        });





    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker handling in place, which moves the
        // camera to the marker and opens its info window.
        return false;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * The map fragment sits in the activity's own fragment manager, so it goes with this view;
     * otherwise its id would clash when the layout is inflated again for the next route.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (mapFragment != null)
            getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }

    /**
     * Starts turn-by-turn navigation to the point with this ID in an external app. The first
     * matching entry is taken (a later one can be a zeroed copy left by the route ordering), and
     * nothing happens when no entry matches. If no app handles the scheme, that app's store page
     * opens instead.
     */
    public void abrirWaze(String id ) {

        Punto puntoaux = null;
        // Matches by ID in listaPuntos, which by this point holds the route copies.
        for( int i=0; i < listaPuntos.length; i++ ){

            if( listaPuntos[i].getID().equals( id ) ) {
                puntoaux = listaPuntos[i];
                break;
            }
        }

        if( puntoaux!=null  ) {

            // Float.parseFloat throws on coordinates that do not parse; these values come from a
            // marker, whose coordinates already parsed in mostrarMarkers.
            float lat = Float.parseFloat( puntoaux.getLatitud() );
            float longi = Float.parseFloat( puntoaux.getLongitud() );

            try
            {
                String url = "waze://?ll=" +  lat + "," + longi + "&navigate=yes";
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( intent );
            }
            catch ( ActivityNotFoundException ex  )
            {
                // Reached when no installed app handles the waze scheme; opens that package's
                // store page through the market scheme.
                Intent intent =
                        new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                startActivity(intent);
            }
        }
    }

    /**
     * Same lookup and fallback as abrirWaze, but it targets the Google Maps navigation intent and
     * stops silently when no point matches the ID.
     */
    public void abrirMaps(String id ) {

        Punto puntoaux = null;
        for( int i=0; i < listaPuntos.length; i++ ){

            if( listaPuntos[i].getID().equals( id ) ) {
                puntoaux = listaPuntos[i];
                break;
            }
        }

        if( puntoaux!=null  ) {

            float lat = Float.parseFloat( puntoaux.getLatitud() );
            float longi = Float.parseFloat( puntoaux.getLongitud() );

            try
            {
                // The query uses "mode=d" and a comma padded with spaces between the float
                // coordinates.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+" , " + longi + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to that one app, so when it is missing
                // startActivity throws ActivityNotFoundException and the catch opens its store
                // page.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
            catch ( ActivityNotFoundException ex  )
            {

                Intent intent =
                        new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.google.android.apps.maps" ) );

                startActivity(intent);
            }
        }
    }

}
