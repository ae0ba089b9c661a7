package com.peldenia.dt;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() {
    android.support.v7.app.AppCompatActivity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
    assertEquals("医生端", a.getString(R.string.app_name));
  }
}
