/*
 * Static helpers for the walk module: converting GPS coordinates to Baidu's system, measuring
 * point-to-point distance, estimating step length and step calorie from body size, and turning a
 * duration and a distance into an average pace.
 */
package wxga.lanroren.cn.modules.walk;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class WalkUtil {
    public static LatLng GPStoBaidu(LatLng sourceLatLng){
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }
    public static double getDistance(double lat1, double lng1, double lat2, double lng2){
        float[] distance = new float[1];
        // Location.distanceBetween writes the result into the first slot of the array, in metres.
        Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
        return distance[0];
    }
    /**
     * Example: height 170 gives a step of 0.71. That becomes 0.71 × 0.75 × 0.0006213712 ≈
     * 0.000331. Times weight 60 gives ≈ 0.01985, and times 2.2046225 gives ≈ 0.0438. The float
     * result is widened to double.
     */
    public static double computeStepCalorie(float height,float weight){
        float stepLen = computeStepLength(height);
        stepLen = stepLen * 0.75f * 0.0006213712f;

        float bloodcal = stepLen * weight;
        bloodcal = bloodcal * 2.2046225f;
        return bloodcal;
    }
    /**
     * Heights fall into bands by strict less-than, so exactly 150 gives 0.64 and exactly 195 gives
     * 0.83. The initial 0.71 is always overwritten.
     */
    public static float computeStepLength(float height_cm) {
        float step_length = 0.71f;
        if (height_cm<150){
            step_length=0.59f;
        }
        else if (height_cm<165){
            step_length=0.64f;
        }
        else if (height_cm<180){
            step_length=0.71f;
        }
        else if (height_cm<195){
            step_length=0.77f;
        }else{
            step_length=0.83f;
        }
        return step_length;
    }

    /**
     * The quotient is truncated to an int, so 1000 s over 3 gives 333. A distance of exactly 0
     * returns 0 instead of dividing.
     */
    public static int getAvgPace(int duration, double distance) {
        int avgPace =0;
        if (distance != 0)
            avgPace = (int)(duration/distance);

        return avgPace;
    }
}
