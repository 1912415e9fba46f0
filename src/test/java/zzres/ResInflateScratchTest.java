package zzres;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResInflateScratchTest {
	@Test public void inflateAll() throws Exception {
		android.support.v7.app.AppCompatActivity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
		a.setTheme(com.syrodor.syrodor.R.style.AppTheme);
		StringBuilder sb = new StringBuilder();
		for (Field f : com.syrodor.syrodor.R.layout.class.getFields()) {
			String n = f.getName();
			if (n.startsWith("abc_") || n.startsWith("notification_") || n.startsWith("select_dialog") || n.startsWith("support_") || n.startsWith("custom_dialog") || n.equals("activity_google_map_address")) continue;
			try { LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false); sb.append("OK ").append(n).append('\n'); }
			catch (Throwable t) { Throwable c = t; while (c.getCause() != null) c = c.getCause(); sb.append("FAIL ").append(n).append(": ").append(c).append('\n'); }
		}
		for (Field f : com.syrodor.syrodor.R.drawable.class.getFields()) {
			if (f.getName().startsWith("abc_")) continue;
			try { a.getResources().getDrawable(f.getInt(null)); } catch (Throwable t) { sb.append("FAILD ").append(f.getName()).append(": ").append(t).append('\n'); }
		}
		for (Field f : com.syrodor.syrodor.R.anim.class.getFields()) {
			if (f.getName().startsWith("abc_")) continue;
			try { android.view.animation.AnimationUtils.loadAnimation(a, f.getInt(null)); } catch (Throwable t) { sb.append("FAILA ").append(f.getName()).append(": ").append(t).append('\n'); }
		}
		try { a.setContentView(com.syrodor.syrodor.R.layout.activity_google_map_address); sb.append("MAP OK " + a.getSupportFragmentManager().findFragmentById(com.syrodor.syrodor.R.id.map)); } catch (Throwable t) { sb.append("MAP FAIL " + t); }
		System.out.println("RESCHECK\n" + sb);
	}
}
