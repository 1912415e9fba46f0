// Stand-in for simple-crop-image's eu.janmuller.android.simplecropimage.CropImage: not the real
// library, which lets the user move the crop frame. This one crops the centre of the image at
// "image-path" to the aspectX:aspectY ratio at once, scales it to outputX by outputY when "scale"
// is set, writes it back to that path as JPEG and returns RESULT_OK with "image-path".
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("image-path");
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap != null) {
			int aspectX = intent.getIntExtra("aspectX", bitmap.getWidth());
			int aspectY = intent.getIntExtra("aspectY", bitmap.getHeight());
			int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
			int height = width * aspectY / aspectX;
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
					(bitmap.getHeight() - height) / 2, width, height);
			if (intent.getBooleanExtra("scale", false)) {
				cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width),
						intent.getIntExtra("outputY", height), true);
			}
			try (FileOutputStream out = new FileOutputStream(imagePath)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
