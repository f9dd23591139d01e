package com.nornelia.gulu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nornelia.gulu.UI.Home.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start (not part of the test run): the backend replacement on this machine, then
 * MainActivity from the launcher; prints what the first screen shows once its data has arrived
 * and saves a picture of it to target/start/home.png.
 * Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = start(MainActivity.class);
        final View root = activity.getWindow().getDecorView();
        final ViewPager ads = pager(activity.findViewById(R.id.viewPager_menu));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ads.getAdapter().getCount() > 0 && texts(root).contains("km|");
            }
        });
        System.out.println("==== " + activity.getClass().getSimpleName() + " (server " + server.baseUrl() + ") ====");
        System.out.println("[ads: " + ads.getAdapter().getCount() + " pictures]");
        System.out.print(texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
