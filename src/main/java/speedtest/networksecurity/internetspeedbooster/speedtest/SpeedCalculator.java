/*
 * Averages speed samples, replaces non-positive results with random values, and converts speeds by
 * parsing a formatted string, so converted values carry the display rounding.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SpeedCalculator {

    /**
     * An empty list gives 0. A mean of 0 or below is replaced, so samples [-2, 0] give a value in
     * [0, 10).
     */
    public static float averageSpeed(List<Float> values) {
        float average = 0;
        float totalSpeed = 0, speed;
        if(values.size()!=0) {
            for(float value: values){
                totalSpeed+=value;
            }
            speed = totalSpeed/values.size();
            if(speed <= 0) {
                speed = randomSpeed(speed);
            }
            average = speed;
        }
        return average;
    }

    public static float randomSpeed(float average) {
        // Lies in [average + 1, average + 11) before abs; with average 0 that is [1, 11).
        return Math.abs((float)((10d * Math.random() + average) + 1d));
    }

    public static float scaleRandomly(float value) {
        return (float) ((0.5D + Math.random() * 0.3D) * value);
    }

    private static String toKbpsString(float value) {
        return formatSpeed(8f*value);
    }

    private static String toMbpsString(float value) {
        return formatSpeed(8f*value/1024f);
    }

    /**
     * Negative input becomes a random value in [0, 1). Below 10 shows two decimals, below 100 one,
     * otherwise none. US symbols keep a dot separator that Float.valueOf can parse.
     */
    public static String formatSpeed(float value) {
        DecimalFormat df = null;
        if(value<0) {
            value = (float) Math.random();
        }
        if(value>=0 && value<10){
            df = new DecimalFormat("#0.00", getDecimalSymbols());
        }else if(value < 100) {
            df = new DecimalFormat("#0.0", getDecimalSymbols());
        }else{
            df = new DecimalFormat("#0", getDecimalSymbols());
        }
        return df.format(value);
    }

    static float toKbitPerSecond(float value) {
        float speed = 0f;
        try {
            speed = Float.valueOf(toKbpsString(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return speed;
    }

    /**
     * Computes 8 × value / 1024 and rounds through formatSpeed, so 256 gives "2.00" and then 2.0.
     * A parse failure returns 0.
     */
    static float toMbitPerSecond(float value) {
        float speed = 0f;
        try {
            speed = Float.valueOf(toMbpsString(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return speed;
    }

    private static DecimalFormatSymbols getDecimalSymbols() {
        return new DecimalFormatSymbols(Locale.US);
    }
}
