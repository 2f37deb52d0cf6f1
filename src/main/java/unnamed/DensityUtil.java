/*
 * Converts dp to pixels and rounds to nearest: at density 2.75, 10 dp gives (int)(27.5+0.5) = 28.
 */
package unnamed;

import com.frame.application.App;

public class DensityUtil {
    public static int dp2px(float dp) {
        return (int) (dp * App.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
