/*
 * Animates a map marker either straight to one point or along a path of points. Each uses a linear
 * ValueAnimator whose fraction is turned into a position through a LatLngInterpolator. Static
 * lists hold every running animator and every polyline drawn, and clearAnimations cancels the
 * animators and removes the polylines. animateMarkerToPosition tracks the engagement id of its
 * last call to decide whether to clear everything or only cancel running animators;
 * animateMarkerOnList leaves that id alone. The callback receives start, progress, end and, for
 * paths, the finished path.
 */
package product.clicklabs.jugnoo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a map marker smoothly to a new position. Animations run one at a time per engagement:
 * one started for another engagement first clears the running ones.
 */
public class MarkerAnimation {

    public interface CallbackAnim {
        /** completedRatio is the part of the way done, in percent (0 to 100). */
        void onAnimationProgress(LatLng point, double completedRatio);

        /**
         * Runs when the animator starts.
         */
        void onAnimationStart();

        /**
         * Also runs when an animation is cancelled, since cancelling ends the animator.
         */
        void onAnimationEnd();

        /**
         * Called only by animateMarkerOnList, with the whole path it was given.
         */
        void onPathFinished(List<LatLng> finalLatLngList);
    }

    /**
     * Animators started here that have not yet ended; each one removes itself in its end listener.
     */
    private static final List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Every path and trail drawn by animateMarkerOnList, kept on the map until clearAnimations.
     */
    private static final List<Polyline> polylines = new ArrayList<>();
    /**
     * Engagement of the last animateMarkerToPosition call, or null after clearAnimations.
     */
    private static String runningEngagementId;

    /** rotate turns the marker to face the direction it moves in. */
    public static void animateMarkerToPosition(String engagementId, final Marker marker, final LatLng finalPosition,
                                               final LatLngInterpolator interpolator, final CallbackAnim callback,
                                               final boolean rotate, long duration) {
        if (marker == null || finalPosition == null) return;
        if (runningEngagementId != null && !runningEngagementId.equals(engagementId)) {
            // A new engagement drops everything, drawn paths included; the same engagement only
            // stops the moves in progress.
            clearAnimations();
        } else {
            // The list is copied because cancel runs each end listener, which removes that
            // animator from the list being walked.
            for (ValueAnimator running : new ArrayList<>(animators)) {
                // Ending the old animator also jumps the marker to its target, so the new move
                // starts from there.
                running.cancel();
            }
        }
        runningEngagementId = engagementId;
        final LatLng startPosition = marker.getPosition();
        // The marker turns only when the move is over a meter, so a near-still marker does not
        // spin to a meaningless heading.
        if (rotate && MapUtils.distance(startPosition, finalPosition) > 1) {
            marker.setRotation(bearing(startPosition, finalPosition));
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                LatLng point = interpolator.interpolate(fraction, startPosition, finalPosition);
                marker.setPosition(point);
                // Progress is in percent: a fraction of 0.25 gives 25.
                if (callback != null) callback.onAnimationProgress(point, fraction * 100d);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animator);
                // Sets the exact target, so the marker ends on it whether the last frame landed
                // there or the animation was cancelled.
                marker.setPosition(finalPosition);
                if (callback != null) callback.onAnimationEnd();
            }
        });
        animators.add(animator);
        animator.start();
    }

    /**
     * Moves the marker along the path at an even speed. The part covered is drawn behind it in
     * trailColor; with drawPath the whole path is drawn first in pathColor.
     */
    public static void animateMarkerOnList(final Marker marker, final List<LatLng> path, final LatLngInterpolator interpolator,
                                           boolean drawPath, GoogleMap map, int pathColor, int trailColor, float width,
                                           final CallbackAnim callback, final boolean rotate, long duration) {
        // A path needs at least two points to have a segment to move along.
        if (marker == null || path == null || path.size() < 2 || map == null) return;
        if (drawPath) {
            polylines.add(map.addPolyline(new PolylineOptions().addAll(path).color(pathColor).width(width)));
        }
        // The trail starts as just the first point and grows each frame.
        final Polyline trail = map.addPolyline(new PolylineOptions().add(path.get(0)).color(trailColor).width(width));
        polylines.add(trail);
        // covered[i] is the distance in meters from the start to point i. For points A, B, C with
        // legs of 300 m and 100 m it is [0, 300, 400].
        final double[] covered = new double[path.size()];
        for (int i = 1; i < path.size(); i++) {
            covered[i] = covered[i - 1] + MapUtils.distance(path.get(i - 1), path.get(i));
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // target is the meters travelled so far. In the example it is 200 at fraction 0.5
                // and 360 at fraction 0.9.
                double target = animation.getAnimatedFraction() * covered[covered.length - 1];
                // The loop below finds the first point whose covered distance reaches target,
                // capped at the last point. A target of 200 gives segment 1 (A to B), and 360
                // gives segment 2.
                int segment = 1;
                while (segment < covered.length - 1 && covered[segment] < target) segment++;
                double length = covered[segment] - covered[segment - 1];
                // part is how far along that segment the marker is: 200/300 ≈ 0.67, and (360 −
                // 300)/100 = 0.6. A zero-length segment counts as finished, which avoids dividing
                // by zero.
                float part = length <= 0 ? 1f : (float) ((target - covered[segment - 1]) / length);
                LatLng point = interpolator.interpolate(part, path.get(segment - 1), path.get(segment));
                if (rotate) marker.setRotation(bearing(path.get(segment - 1), path.get(segment)));
                marker.setPosition(point);
                // The trail is every point before the segment's end plus the marker's current
                // point.
                List<LatLng> trailPoints = new ArrayList<>(path.subList(0, segment));
                trailPoints.add(point);
                trail.setPoints(trailPoints);
                if (callback != null) callback.onAnimationProgress(point, animation.getAnimatedFraction() * 100d);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animator);
                if (callback != null) {
                    callback.onAnimationEnd();
                    // Both end calls need a non-null callback, and the path given back is the one
                    // passed in.
                    callback.onPathFinished(path);
                }
            }
        });
        animators.add(animator);
        animator.start();
    }

    /** Stops every running animation and removes the paths they drew. */
    public static void clearAnimations() {
        for (ValueAnimator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        // The next animateMarkerToPosition call then starts fresh, whatever its engagement.
        runningEngagementId = null;
    }

    private static float bearing(LatLng from, LatLng to) {
        Location start = new Location(""), end = new Location("");
        start.setLatitude(from.latitude);
        start.setLongitude(from.longitude);
        end.setLatitude(to.latitude);
        end.setLongitude(to.longitude);
        // bearingTo gives degrees clockwise from true north, between −180 and 180, and setRotation
        // also takes degrees clockwise.
        return start.bearingTo(end);
    }
}
