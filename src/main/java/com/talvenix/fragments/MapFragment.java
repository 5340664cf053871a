/*
 * Shows an osmdroid map and, depending on a static flag set by newInstance, either pins the
 * device's last known location or plays back a route built from a list of alert coordinates. In
 * route mode a worker thread parses the alerts into the shared markers list and sends the first
 * point to messageHandler, which after a delay hands control to the inner Animator. Animator first
 * steps the map zoom up from level 0 on a repeating handler, then reveals one route marker and
 * segment per second, panning with the fragment's animateTo. Zoom state (mIsAnimating,
 * mTargetZoomLevel, mMultiTouchScalePoint) is shared between the fragment and Animator's zoom
 * methods, and markers is shared by the parser, the reveal loop and the interpolation loop.
 */
package com.talvenix.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talvenix.driverapp.R;
import com.talvenix.modals.AlertModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class MapFragment extends Fragment {
    /**
     * Set true when a zoom animation starts and false in AnimationEnd; zoomToFixing uses getAndSet
     * on it, so a second request while one is running starts no new animator.
     */
    protected final AtomicBoolean mIsAnimating = new AtomicBoolean(false);
    /**
     * Zoom level chosen by zoomToFixing and applied by AnimationEnd once the animator finishes.
     */
    protected final AtomicInteger mTargetZoomLevel = new AtomicInteger();
    private static final int MENU_ZOOMIN_ID = Menu.FIRST;
    private static final int MENU_ZOOMOUT_ID = Menu.FIRST + 1;
    protected MapListener mListener;
    private final Handler mHandler = new Handler();
    /**
     * Screen pixel that zoomToFixing holds fixed during a zoom; setZoomLevel reads it back to ask
     * the overlays for a snap target.
     */
    protected PointF mMultiTouchScalePoint = new PointF();
    protected float mMultiTouchScale = 1.0f;
    /**
     * Only incremented inside a log call in animateTo(GeoPoint), so it counts pans that passed the
     * layout check.
     */
    int callCount = 0;
    private String TAG_Zoom = "Zoom";
    private MapView mOsmv;
    private MapTileProviderBase mTileProvider;
    private ProgressDialog progressDialog;
    private GeoPoint start;
    private ValueAnimator mZoomInAnimation;
    private ValueAnimator mZoomOutAnimation;
    private Animator animator;
    LocationManager locationManager;
    MapController mapController;
    private boolean mLayoutOccurred = false;
    private Scroller mScroller = null;
    private boolean mTilesScaledToDpi = false;
    private static final int MAPTILEFRAGMENT_ANIMATION_DURATION_DEFAULT = 500;
    protected boolean mIsFlinging;
    private static String ARG_PARAM1="param1";
    private static String ARG_PARAM2="param2";
    private String mParam1;
    private String mParam2;
    /**
     * Static, so the value from the latest newInstance call applies to every instance, including
     * one the system recreates; null reads as single-location mode in onCreateView.
     */
    private static Boolean MultipleCoordinates;
    /**
     * Alert list for route mode, also static and not stored in the arguments Bundle;
     * updateLoc(List) reads it on a worker thread.
     */
    private static List<AlertModel> alertModelList;
    private android.animation.Animator mCurrentAnimator;
    /**
     * Route markers filled by updateLoc(List) and read by index in Animator; they are not added to
     * the map themselves, because animate() draws new markers at their positions.
     */
    private List<Marker> markers = new ArrayList<>();
    private String TAG = getClass().getSimpleName();

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the mode flag and alert list in static fields before creating the fragment; only the
     * two strings go into the arguments Bundle that onCreate reads back.
     */
    public static MapFragment newInstance(String param1, String param2, boolean multiplecoordinates, List<AlertModel> alertModelList) {
        Log.i("MapFragment", "new Instance");
        MultipleCoordinates = multiplecoordinates;
        MapFragment.alertModelList = alertModelList;
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor
        // instead of newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "On Create View");


        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);

        mOsmv = (MapView) view.findViewById(R.id.openmapview);


        mOsmv.setMultiTouchControls(true);
        // Animator's field initializer creates a Marker on mOsmv, so it has to be constructed
        // after the map view is looked up.
        animator = new Animator();
        mapController = new MapController(mOsmv);

         locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        int hasFineLocationPermission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocPermission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED &&hasCoarseLocPermission!=PackageManager.PERMISSION_GRANTED) {
        }
        // Boolean.TRUE.equals treats a null flag the same as false, so a fragment created without
        // newInstance takes the single-location path.
        if(!Boolean.TRUE.equals(MultipleCoordinates)) {
            // getBestProvider with enabledOnly true returns null when no matching provider is
            // enabled; in that case, or without either location permission, no last location is
            // read and the toast is shown instead.
            String provider = locationManager.getBestProvider(criteria, true);
            boolean permitted = hasFineLocationPermission == PackageManager.PERMISSION_GRANTED || hasCoarseLocPermission == PackageManager.PERMISSION_GRANTED;
            Location l = permitted && provider != null ? locationManager.getLastKnownLocation(provider) : null;
            Log.i(TAG, "LAst location " + locationManager.getBestProvider(criteria, true));
            if (l != null) {
                updateLoc(l);
            } else {
                Toast.makeText(getContext(), "Waiting for location", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Cleared before the worker thread refills it, so a repeated onCreateView does not
            // append a second copy of the route.
            markers.clear();
            // The first route point returned by updateLoc(List) is sent as message 1 to
            // messageHandler, so updateUi and the playback run on the handler's thread instead of
            // this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GeoPoint start= updateLoc(alertModelList);
                    Message msg=messageHandler.obtainMessage(1);
                    msg.obj=start;
                    msg.sendToTarget();
                }
            }).start();
        }


        return view;
    }

    /**
     * Single-location mode: pins the given fix with the pin icon, sets zoom 15 and centers on it,
     * then calls animateTo, which only pans if the map has already been laid out.
     */
    private void updateLoc(Location loc) {
        Log.i(TAG, "Update Location");
        IMapController mapController = mOsmv.getController();
        GeoPoint startPoint = new GeoPoint(loc.getLatitude(), loc.getLongitude());
        Marker startMarker = new Marker(mOsmv);
        startMarker.setPosition(startPoint);
        startMarker.setTitle("Your Location");
        startMarker.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.pin));
        mOsmv.getOverlays().add(startMarker);
        mOsmv.invalidate();
        mapController.setZoom(15);
        mapController.setCenter(startPoint);
        animateTo(startPoint);
        final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        items.add(new OverlayItem("Your Location", "AxesTrack", startPoint));

    }

    /**
     * Converts a geographic point to current screen pixels through the map projection and
     * delegates to animateTo(int, int); before the map's first layout the projection is not
     * usable, so the call only logs and does nothing.
     */
    public void animateTo(GeoPoint aPoint) {
        if (!mOsmv.isLayoutOccurred()) {
            Log.i(TAG, "Layout Ocurred");
        } else {
            Log.i(TAG, "called for >>" + callCount++ + "Point is " + aPoint.getLatitude() + " " + aPoint.getLongitude());
            final Point p = mOsmv.getProjection().toPixels(aPoint, null);
            Log.i(TAG, "point > " + mOsmv.getProjection());
            animateTo(p.x, p.y);
        }
    }

    /**
     * With this method, you can create animation on the map to move it to the specified
     * map coordinates.
     *
     * @param x The X coordinate of the endpoint
     * @param y The Y coordinate of the endpoint
     */
    public void animateTo(final int x, final int y) {
        Log.i(TAG, "is animating? " + mOsmv.isAnimating());

        if (!mOsmv.isLayoutOccurred()) {
            Log.i(TAG, "Return");
            return;
        }

        // A pan already in progress is not interrupted; the new request is dropped.
        if (!mOsmv.isAnimating()) {
            mOsmv.setFlingEnabled(false);
            Projection pj = mOsmv.getProjection();
            // Works in scroll coordinates: the screen pixel becomes a Mercator pixel, and
            // subtracting half the view size gives the scroll offset that puts that pixel at the
            // view center.
            final Point mapCoords = pj.toMercatorPixels(x, y, null);
            Log.i(TAG, " x== " + x + "y==" + y);
            // Example: Mercator pixel (1000, 800) on a 400x600 view gives scroll target (800,
            // 500); from scroll (700, 500) this yields dx 100 and dy 0, a pure horizontal pan.
            mapCoords.offset(-mOsmv.getWidth() / 2, -mOsmv.getHeight() / 2);
            final int xStart = mOsmv.getScrollX();
            final int yStart = mOsmv.getScrollY();
            final int dx = mapCoords.x - xStart;
            final int dy = mapCoords.y - yStart;
            Log.i(TAG, "mpX = " + mapCoords.x + " mpY = " + mapCoords.y);
            Log.i(TAG, "xStart = " + xStart + " yStart = " + yStart);
            Log.i(TAG, "Starting animation");
            Log.i(TAG, "DX = " + dx + " dy = " + dy);


            // Zero distance skips the scroller entirely; otherwise the pan lasts 500 * 4 = 2000
            // ms, and postInvalidate schedules the redraw during which the view advances the
            // scroller.
            if (dx != 0 || dy != 0) {
                // start the scrolling
                mOsmv.getScroller()
                        .startScroll(xStart, yStart, dx, dy, MAPTILEFRAGMENT_ANIMATION_DURATION_DEFAULT * 4);
                mOsmv.postInvalidate();
            }
        }
    }

    /**
     * Created by a field initializer when the fragment is constructed, so it delivers on that
     * thread's looper; it ignores msg.what and treats obj as the first route point.
     */
    private Handler messageHandler=new Handler(){


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

           
            final GeoPoint startPoint= (GeoPoint) msg.obj;
            final IMapController mapController = mOsmv.getController();
            Log.i(TAG, "In handle message"+msg.obj);
            // A null point means the alert list was null or empty, and nothing is played back.
            if(startPoint!=null) {
                Log.i(TAG, "Start point for zoom " + startPoint.getLatitude() + " " + startPoint.getLongitude());
                updateUi(startPoint, mapController);
            }
        }
    };

    /**
     * Builds route markers from consecutive alert pairs: for each pair (i, i+1) whose two
     * latitudes are non-zero it adds a Marker at point i+1 titled with that alert's index, so the
     * first point is returned but never added to markers. Example: four alerts with alert 2 at
     * latitude 0 yield one marker (alert 1), since pairs (1,2) and (2,3) are skipped.
     */
    private GeoPoint updateLoc(List<AlertModel> loc) {
        GeoPoint start = null;
        if (loc != null && loc.size() != 0) {
            final IMapController mapController = mOsmv.getController();
            // This local list shadows the field; markers are added through this.markers below.
            List<Marker> markers = new ArrayList<>();
            Log.i(TAG, "Size of list > > " + loc.size());
            // Coordinates arrive as strings; parseDouble here and at the top of the loop sits
            // outside the try block, so a non-numeric value throws out of the worker thread and no
            // message is sent.
            start = new GeoPoint(Double.parseDouble(loc.get(0).getLatitude()), Double.parseDouble(loc.get(0).getLongitude()));
            Log.i(TAG, "start marker > > " + start);
            // Stops at size - 1 because each iteration also reads the next alert; a one-element
            // list runs no iterations and leaves markers empty.
            for (int i = 0; i < loc.size() - 1; i++) {
                GeoPoint startMarker = new GeoPoint(Double.parseDouble(loc.get(i).getLatitude()), Double.parseDouble(loc.get(i).getLongitude()));
                GeoPoint endMarker = new GeoPoint(Double.parseDouble(loc.get(i + 1).getLatitude()), Double.parseDouble(loc.get(i + 1).getLongitude()));
                if (startMarker.getLatitude() != 0 && endMarker.getLatitude() != 0) {
                    try {

                        final ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
                        geoPoints.add(startMarker);
                        geoPoints.add(endMarker);

                        Log.i(TAG, "Start is >> " + startMarker.getLatitude() + "  " + startMarker.getLongitude());
                        Log.i(TAG, "End is >> " + endMarker.getLatitude() + " " + endMarker.getLongitude());

                        Polyline line = new Polyline();
                        line.setPoints(geoPoints);
                        line.setWidth(2.5f);

                        Marker endMark=new Marker(mOsmv);
                        endMark.setPosition(endMarker);
                        endMark.setTitle(loc.get(i + 1).getIndex());
                        // Appends to the field shared with Animator from this worker thread; the
                        // UI side reads it only after the message sent at the end of the thread
                        // arrives.
                        this.markers.add(endMark);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                List<GeoPoint> geoList = new ArrayList<>();
            }


        }

        return start;
    }

    /**
     * Waits one second on a handler bound to the calling thread, then starts Animator with the
     * polyline off; the start point is only logged, since Animator reads every position from
     * markers.
     */
    private void updateUi(final GeoPoint start, final IMapController mapController) {
        Log.i(TAG, "Updating Ui");
        GeoPoint geoPoint = new GeoPoint(28.6562,77.2410);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Coordinates are " + start.getLatitude() + " " + start.getLongitude());
                animator.startAnimation(false);
                Log.i(TAG, "at zero");
            }
        },1000);

    }

    int count = 0;
    private int ZoomCount = 0;


    public void animateMarker(final Marker marker, final GeoPoint toPosition) {


    }

    /**
     * Kinds of map calls that ReplayController can record; each entry carries either a pixel Point
     * or a geographic point.
     */
    private enum ReplayType {
        ZoomToSpanPoint,
        AnimateToPoint, AnimateToGeoPoint, SetCenterPoint
    }

    /**
     * Forwards animator start and end to its own Animator instance, whose AnimationStart and
     * AnimationEnd act on the fragment's shared zoom flags and map view.
     */
    private class ZoomAnimatorListener implements android.animation.Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private MapController mMapController;
        /**
         * A separate Animator built with each listener, so the mZoomLevel it updates is not the
         * one held by the fragment's animator field.
         */
        private Animator animatorHelper=new Animator();
        public ZoomAnimatorListener(MapController mapController) {
            this.mMapController = mapController;
        }

        //ANIMATOR LISTENERS
        @Override
        public void onAnimationStart(android.animation.Animator animation) {
            animatorHelper.AnimationStart();
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            animatorHelper.AnimationEnd();
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            //Ignored
        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {

            //Ignored
        }

        //AnimationUpdateListener
        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        }
    }

    private class ReplayController {
        /**
         * Recorded calls kept in the order they were made.
         */
        private LinkedList<ReplayClass> mReplayList = new LinkedList<>();

        public void animateTo(final IGeoPoint aPoint) {
            mReplayList.add(new ReplayClass(ReplayType.AnimateToGeoPoint, null, aPoint));
        }

        public void animateTo(final int x, final int y) {
            mReplayList.add(new ReplayClass(ReplayType.AnimateToPoint, new Point(x, y), null));
        }

        public void setCenter(final IGeoPoint aPoint) {
            mReplayList.add(new ReplayClass(ReplayType.SetCenterPoint, null, aPoint));
        }

        public void zoomToSpan(final int x, final int y) {
            mReplayList.add(new ReplayClass(ReplayType.ZoomToSpanPoint, new Point(x, y), null));
        }


        public void zoomToSpan(double latSpanE6, double lonSpanE6) {
            // Spans in degrees are scaled by 1E6 and truncated to int, e.g. 0.5 degrees becomes
            // 500000.
            mReplayList.add(new ReplayClass(ReplayType.ZoomToSpanPoint, new Point((int) (latSpanE6 * 1E6), (int) (lonSpanE6 * 1E6)), null));
        }

        public void replayCalls() {
            for (final ReplayClass replay : mReplayList) {
                switch (replay.mReplayType) {
                    case AnimateToGeoPoint:
                        if (replay.mGeoPoint != null) {
                            animateTo(replay.mGeoPoint);
                        }
                        break;
                    case AnimateToPoint:
                        if (replay.mPoint != null) {
                            animateTo(replay.mPoint.x, replay.mPoint.y);
                        }
                        break;
                    case SetCenterPoint:
                        if (replay.mGeoPoint != null) {
                            setCenter(replay.mGeoPoint);
                        }
                        break;
                    case ZoomToSpanPoint:
                        if (replay.mPoint != null) {
                            zoomToSpan(replay.mPoint.x, replay.mPoint.y);
                        }
                        break;
                }
            }

            mReplayList.clear();
        }

        /**
         * One recorded call: its type plus whichever of the pixel point or geographic point
         * applies, the other being null.
         */
        private class ReplayClass {
            private ReplayType mReplayType;
            private Point mPoint;
            private IGeoPoint mGeoPoint;

            public ReplayClass(final ReplayType aReplayType, final Point aPoint, final IGeoPoint aGeoPoint) {
                mReplayType = aReplayType;
                mPoint = aPoint;
                mGeoPoint = aGeoPoint;

            }
        }
    }

    /**
     * Drives route playback on the handler thread: initialize zooms in and then animate reveals
     * the markers one by one. run is a separate frame loop that interpolates a tracking marker
     * between consecutive markers, and the zoom helpers clamp and apply levels through the
     * fragment's shared zoom fields.
     */
    public class Animator implements Runnable {
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Index of the marker where the segment currently played by run begins.
         */
        int currentIndex = 0;
        float tilt = 90;
        float zoom = 15.5f;
        boolean upward = true;
        /**
         * Construction time, replaced by reset and at each segment start; run measures elapsed
         * time from it.
         */
        long start = SystemClock.uptimeMillis();
        GeoPoint endLatLng = null;
        GeoPoint beginLatLng = null;
        /**
         * When true, run appends each interpolated position to polyLine.
         */
        boolean showPolyline = false;

        /**
         * Built from mOsmv at construction, so Animator must not be created before the map view
         * exists; run moves it along each segment.
         */
        private Marker trackingMarker = new Marker(mOsmv) ;
        private String TAG = getClass().getSimpleName();
        protected Projection mProjection;
        private Integer mMinimumZoomLevel = 0;
        private int mZoomLevel = 0;

        /**
         * Restarts the segment clock and points begin and end at markers 0 and 1, so it needs at
         * least two markers; startAnimation checks this before initialize calls it.
         */
        public void reset() {
            resetMarkers();
            start       = SystemClock.uptimeMillis();
            currentIndex = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();

        }

        private void resetMarkers() {
            for (final Marker marker : MapFragment.this.markers) {
            }
        }

        private void highLightMarker(int index) {

            highLightMarker(MapFragment.this.markers.get(index));
        }

        /**
         * Swaps the icon to pin2 and remembers the marker as selectedMarker; a later highlight
         * does not restore the previous marker's icon.
         */
        private void highLightMarker(Marker marker) {
            marker.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.pin2));
            selectedMarker = marker;
        }

        /**
         * Zooms around the center pixel of the map view.
         */
        public boolean zoomTo(final int aNewZoomLevel) {
            return zoomToFixing(aNewZoomLevel, mOsmv.getWidth() / 2, mOsmv.getHeight() / 2);
        }

        /**
         * Clamps the requested level to the map's min and max, then animates only if the map can
         * zoom in that direction. Returns true only when a new animator was started; false when
         * the level equals the current one, the map refuses, or another zoom is already animating.
         */
        public boolean zoomToFixing(final int aNewZoomLevel, final int fixedPixelX, final int fixedPixelY) {
            int newZoomLevel = aNewZoomLevel;
            boolean zommed = false;
            if (newZoomLevel > mOsmv.getMaxZoomLevel()) {
                newZoomLevel = mOsmv.getMaxZoomLevel();
            }
            if (newZoomLevel < mOsmv.getMinZoomLevel()) {
                newZoomLevel = mOsmv.getMinZoomLevel();
            }

            final int curZoomLevel = mOsmv.getZoomLevel();
            Log.i(TAG_Zoom, "Current zoom level >> " + curZoomLevel);
            final boolean canZoom = (newZoomLevel < curZoomLevel && mOsmv.canZoomOut()) || (newZoomLevel > curZoomLevel && mOsmv.canZoomIn());
            Log.i(TAG_Zoom, "can zoom?  " + canZoom);
            // Set before the canZoom check, so even a refused zoom moves the fixed point that
            // setZoomLevel later uses for its snap lookup.
            mMultiTouchScalePoint.set(fixedPixelX, fixedPixelY);
            if (canZoom) {
                if (mListener != null) {
                    Log.i(TAG_Zoom, "mListener ? " + mListener.toString());
                    final ZoomEvent event = new ZoomEvent(mOsmv, newZoomLevel);
                    mListener.onZoom(event);
                }
                // getAndSet makes the check and the claim one atomic step; the flag stays true
                // until AnimationEnd clears it.
                if (mIsAnimating.getAndSet(true)) {
                    Log.i(TAG_Zoom, "In first zoom");
                } else {
                    mTargetZoomLevel.set(newZoomLevel);

                    // Scale factor between levels, since each level doubles the scale: from 12 to
                    // 14 gives 2^2 = 4.0, from 15 to 13 gives 0.25.
                    final float end = (float) Math.pow(2.0, newZoomLevel - curZoomLevel);
                    Log.i(TAG_Zoom, "end is >>" + end);
                    ZoomAnimatorListener zoomAnimatorListener= new ZoomAnimatorListener(mapController);
                    ValueAnimator zoomToAnimator = ValueAnimator.ofFloat(
                            1.0f, end);

                    zoomToAnimator.addListener(zoomAnimatorListener);
                    zoomToAnimator.addUpdateListener(zoomAnimatorListener);

                    zoomToAnimator.setDuration(5000);
                    // Setting the play time to 4000 of 5000 ms before start makes the animation
                    // begin 80% through, so only the last second actually plays.
                    zoomToAnimator.setCurrentPlayTime(4000);
                    mCurrentAnimator = zoomToAnimator;
                    zoomToAnimator.start();
                    Log.i(TAG_Zoom, "Zommed already");
                    zommed = true;
                }
            } else {
                Log.i(TAG_Zoom, "in last false");
            }

            return zommed;
        }

        public void AnimationStart() {
            mIsAnimating.set(true);
        }

        /**
         * Runs once the zoom animator ends: finds the Mercator pixel under the unrotated, unscaled
         * screen center, turns it into the scroll offset that centers it, scrolls there, and then
         * applies the target level and resets the touch scale.
         */
        public void AnimationEnd() {
            // now setup the actual map to match and then stop animating and trigger a repaint
            final Rect screenRect = mOsmv.getProjection().getScreenRect();
            Point p = mOsmv.getProjection().unrotateAndScalePoint(screenRect.centerX(), screenRect.centerY(), null);

            p = mOsmv.getProjection().toMercatorPixels(p.x, p.y, p);
            p.offset(-mOsmv.getWidth() / 2, -mOsmv.getHeight() / 2);

            mIsAnimating.set(false);
            mOsmv.scrollTo(p.x, p.y);
            setZoom(mTargetZoomLevel.get());
            mMultiTouchScale = 1.0f;
            mCurrentAnimator=null;

        }


        public int setZoom(final int aZoomlevel) {
            return setZoomLevel(aZoomlevel);
        }

        /**
         * Clamps to 5..23 regardless of the map's own limits, e.g. 3 becomes 5 and 30 becomes 23.
         * A change of level stops any scroll and clears the fling flag, listeners hear only real
         * changes, and the method returns the clamped level.
         */
        int setZoomLevel(final int aZoomLevel) {
            int zoomLevel = aZoomLevel;
            final int curZoomLevel = mZoomLevel;

            zoomLevel = Math.max(5, Math.min(23, zoomLevel));
            if (zoomLevel != curZoomLevel) {
                if (mScroller != null) {
                    mScroller.forceFinished(true);
                }
                mIsFlinging = false;
            }

            // Captured before mZoomLevel changes so that the same geographic center can be
            // restored below.
            final IGeoPoint centerGeoPoint = mOsmv.getMapCenter();

            mZoomLevel = zoomLevel;
            setProjection(null);

            // Reads the fragment's own mLayoutOccurred flag, not the map view's layout state.
            if (isLayoutOccurred()) {
                // if we haven't performed the first layout, we don't have the right center values
                // of the view - they're all just zeros
                mOsmv.getController().setCenter(centerGeoPoint);
                final Point snapPoint = new Point();
                final Projection pj = mOsmv.getProjection();
                // snap to item logic
                if (mOsmv.getOverlayManager()
                        .onSnapToItem((int) MapFragment.this.mMultiTouchScalePoint.x, (int) MapFragment.this.mMultiTouchScalePoint.y, snapPoint, MapFragment.this.mOsmv)) {
                    final IGeoPoint geoPoint = pj.fromPixels(snapPoint.x, snapPoint.y, null);
                    mOsmv.getController()
                            .animateTo(geoPoint);
                }
                mTileProvider.rescaleCache(pj, zoomLevel, curZoomLevel, mOsmv.getScreenRect(null));
            }


            if (zoomLevel != curZoomLevel && mListener != null) {
                final ZoomEvent event = new ZoomEvent( mOsmv, zoomLevel);
                mListener.onZoom(event);
            }

            mOsmv.requestLayout();
            return mZoomLevel;
        }

        protected void setProjection(final Projection projection) {
            mProjection = projection;
        }

        public boolean isLayoutOccurred() {
            return mLayoutOccurred;
        }
        /**
         * Highlights marker 0 and zooms toward it through zoomNow, which starts animate once its
         * zoom steps finish; this needs markers.size() >= 2 because reset reads marker 1.
         */
        public void initialize(boolean showPolyLine) {
            reset();
            this.showPolyline = showPolyLine;
            highLightMarker(0);
            // to set the zoom level to the map


            final GeoPoint start = new GeoPoint(MapFragment.this.markers.get(0)
                    .getPosition());
            zoomNow(23, start);

            Log.i(TAG, "Set up first point");

        }

        /**
         * Every second after an initial 2 s delay, draws a pin2 marker at markers[count] and a
         * segment from the previous marker, pans to it, and advances count; the count-0 pass
         * centers the map and adds an empty polyline. Example: three markers are drawn at about 2,
         * 3 and 4 s, then count reaches 3 and the loop stops. Markers and segments accumulate on
         * the overlays; earlier ones are not removed.
         */
        private void animate() {



            final Handler handler = new Handler();
            MapFragment.this.count=0;
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,"Loop startss");

                    List<GeoPoint> geoPoint = new ArrayList<>();
                    if(MapFragment.this.count!=0) {
                        GeoPoint start = MapFragment.this.markers.get(MapFragment.this.count - 1).getPosition();
                        GeoPoint end = MapFragment.this.markers.get(MapFragment.this.count).getPosition();
                        geoPoint.add(start);
                        geoPoint.add(end);
                    }
                    selectedMarker =new Marker(MapFragment.this.mOsmv) ;
                    GeoPoint mark = MapFragment.this.markers.get(MapFragment.this.count).getPosition();
                    String title = "Location" + MapFragment.this.markers.get(MapFragment.this.count).getTitle();
                    Log.i(TAG, "In set up 1");

                    selectedMarker.setPosition(mark);
                    if(MapFragment.this.getContext()!=null) {
                        selectedMarker.setIcon(ContextCompat.getDrawable(MapFragment.this.getContext(), R.drawable.pin2));
                    }
                    selectedMarker.setTitle(title);
                    if(MapFragment.this.count==0) {

                        mapController.setCenter(mark);
                    }
                    // Resolves to the fragment's animateTo(GeoPoint), since Animator declares
                    // none, so the pan is skipped if the map has not been laid out yet.
                    animateTo(mark);
                    Log.i(TAG, "Animated");
                    MapFragment.this.mOsmv.getOverlays().add(selectedMarker);
                    Polyline polyline = new Polyline();
                    polyline.setPoints(geoPoint);
                    polyline.setWidth(2.5f);
                    MapFragment.this.mOsmv.getOverlays().add(polyline);

                    mOsmv.invalidate();

                    MapFragment.this.count++;

                    // The next run is posted before the end check, and removeCallbacks then
                    // cancels that just-posted run, which is what ends the loop; with the order
                    // reversed one extra run would read markers past their last index.
                    handler.postDelayed(this, 1000);
                    if (MapFragment.this.count == MapFragment.this.markers.size()) {
                        Log.i(TAG, "count is >> " + MapFragment.this.count);
                        handler.removeCallbacks(this);
                    }

                }
            };

            handler.postDelayed(runnable, 2000);

        }

        /**
         * Steps the controller's zoom upward from 0 every 15 ms after a 1 s delay, re-centering on
         * start at each step. Levels 0 to 20 are applied (21 steps, ending about 1.3 s after the
         * call), then the loop stops and animate begins. The parameter i is only logged.
         */
        private void zoomNow(final int i, final GeoPoint start) {




            final Handler handler = new Handler();

            // step the zoom level up one at a time until it reaches 21
            MapFragment.this.ZoomCount = 0;


            Runnable runnable=new Runnable() {
                @Override
                public void run() {





                    mapController.zoomTo(MapFragment.this.ZoomCount);
                    mapController.setCenter(start);
                    Log.i("Map", "In zoom handler count >> " + ZoomCount + "  i >> " + i);

                    ZoomCount++;

                    // Same post-then-cancel pattern as animate: once 21 steps are done,
                    // removeCallbacks cancels the run posted just above.
                    handler.postDelayed(this, 15);
                    if (ZoomCount == 21) {
                        isZoomFinished = true;
                        handler.removeCallbacks(this);
                        animate();
                    }
                }




            };

            handler.postDelayed(runnable, 1000);



        }

        /**
         * Set true by zoomNow after its last zoom step.
         */
        private boolean  isZoomFinished=false;
        /**
         * Duration in ms of one interpolated segment in run.
         */
        private static final int ANIMATE_SPEEED = 1500;
        private static final int ANIMATE_SPEEED_TURN = 1000;
        private static final int BEARING_OFFSET = 20;
        private Polyline polyLine;
        private Marker selectedMarker;


        private void setupCameraPositionForMovement (GeoPoint markerPos){


            final Handler handler = new Handler();



            handler.postDelayed(new Runnable() {
                @Override
                public void run() {



                }


            }, 2000);

            selectedMarker =new Marker(MapFragment.this.mOsmv) ;
            Log.i(TAG, "In set up");

            selectedMarker.setPosition(markerPos);

            mapController.setCenter(markerPos);




            mapController.animateTo(markerPos);
            mapController.stopPanning();
            Log.i(TAG, "Animated");


            mOsmv.getOverlays().add(selectedMarker);
        }


        private Location convertLatLngToLocation(GeoPoint latLng) {
            Location loc = new Location("someLoc");
            loc.setLatitude(latLng.getLatitude());
            loc.setLongitude(latLng.getLongitude());
            return loc;
        }

        /**
         * Bearing from begin to end via Location.bearingTo, in degrees east of true north; the
         * provider name on the temporary Locations is only a label.
         */
        private float bearingBetweenLatLngs(GeoPoint begin,GeoPoint end) {
            Location beginL= convertLatLngToLocation(begin);
            Location endL= convertLatLngToLocation(end);

            return beginL.bearingTo(endL);
        }

        public void stopAnimation() {
        }

        /**
         * Appends the point to polyLine's point list and sets the list back so the line picks up
         * the change.
         */
        private void updatePolyLine(GeoPoint latLng) {
            List<GeoPoint> points = polyLine.getPoints();
            points.add(latLng);
            polyLine.setPoints(points);
        }
        /**
         * Playback needs at least two markers because reset reads markers 0 and 1; with fewer, the
         * call does nothing.
         */
        public void startAnimation(boolean showPolyLine) {
            Log.i(TAG,"Markers size >> "+MapFragment.this.markers.size());
            if (MapFragment.this.markers.size() >= 2) {
                MapFragment.this.animator.initialize(showPolyLine);
            }
        }
        /**
         * Frame loop for one segment: t is elapsed / 1500 ms, so 750 ms gives t = 0.5 and the
         * tracking marker sits at the midpoint of the begin and end latitudes and longitudes.
         * Frames repeat every 16 ms until t reaches 1; then the next segment starts or the last
         * marker is highlighted.
         */
        public void run() {



            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed
                    / ANIMATE_SPEEED);
            Log.w("interpolator", t + "");

            double lat = t * endLatLng.getLatitude() + (1 - t)
                    * beginLatLng.getLatitude();
            double lng = t * endLatLng.getLongitude() + (1 - t)
                    * beginLatLng.getLongitude();
            Log.w("lat. lng", lat +","+ lng + "");
            GeoPoint newPosition = new GeoPoint(lat, lng);
            Log.w("newPosition", newPosition + "");
            trackingMarker.setPosition(newPosition);

            if (showPolyline) {
                updatePolyLine(newPosition);
            }

            if (t < 1) {
                mHandler.postDelayed(this, 16);
            } else {

                System.out.println("Move to next marker.... current = " + currentIndex
                        + " and size = " + MapFragment.this.markers.size());
                // imagine 5 elements -  0|1|2|3|4 currentindex must be smaller than 4
                if (currentIndex < MapFragment.this.markers.size() - 2) {

                    currentIndex++;

                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();


                    start = SystemClock.uptimeMillis();


                    GeoPoint begin = getBeginLatLng();
                    GeoPoint end = getEndLatLng();


                    float bearing = bearingBetweenLatLngs(begin, end);

                    highLightMarker(currentIndex);
                    mOsmv.getController()
                            .animateTo(end);
                    // The clock is taken again after the pan request, so the new segment's elapsed
                    // time starts just before its first frame is posted.
                    start = SystemClock.uptimeMillis();

                    mHandler.postDelayed(MapFragment.this.animator, 16);

                } else {
                    currentIndex++;
                    highLightMarker(currentIndex);
                    stopAnimation();
                }

            }
        }

        /**
         * End of the current segment; run only advances currentIndex while it is below size - 2,
         * so index + 1 stays in range during playback.
         */
        private GeoPoint getEndLatLng() {

            return MapFragment.this.markers.get(currentIndex + 1).getPosition();
        }

        private GeoPoint getBeginLatLng() {
            return MapFragment.this.markers.get(currentIndex).getPosition();
        }


        private void adjustCameraPosition() {
            if (upward){

                if (tilt < 90){
                    tilt++;
                    zoom-=.01f;
                } else {
                    upward = false;
                }

            } else {
                if (tilt >0 ){
                    tilt--;
                    zoom+=.01f;
                }else{
                    upward = true;
                }
            }

        }

    }
}
