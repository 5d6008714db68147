package com.eltezo.kooping;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.eltezo.kooping.common.App;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void app() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    assertNotNull(App.getContext());
    assertEquals("KooPing", App.getContext().getString(R.string.app_name));
    assertEquals(0x7f0a01e9, R.id.feedback_panel);
  }
}
