package com.quariro.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

/**
 * Builds intents for the recognition screen.
 */
public class RecogIntentFactory {

	public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardPath, String idcardType, String langDirPath,
                                        int model, String outputPath,  Rect portraitRect) {
		Intent recogIntent = new Intent(context, targetClass);
		// Each String parameter here serves as an extra key whose value is the next argument, for
		// example idcardPath is the key for idcardType. Callers must pass key names in these
		// positions, not values.
		recogIntent.putExtra(idcardPath, idcardType);
		recogIntent.putExtra(langDirPath, model);
		recogIntent.putExtra(outputPath, portraitRect);

		return recogIntent;
	}

    public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardPath, String idcardType, String langDirPath,
             int model, String outputPath, Rect portraitRect, String isLive, boolean isLand) {
        Intent recogIntent = new Intent(context, targetClass);
        recogIntent.putExtra(idcardPath, idcardType);
        recogIntent.putExtra(langDirPath, model);
        recogIntent.putExtra(outputPath, portraitRect);
        // isLive is the key and isLand the boolean value.
        recogIntent.putExtra(isLive, isLand);

        return recogIntent;
    }

	public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardPath, byte[] idcardImage, String langDirPath,
                                        int model, String outputPath, Rect portraitRect) {
		Intent recogIntent = new Intent(context, targetClass);
		// Puts the raw image bytes into the intent, so large images may exceed the Binder
		// transaction limit.
		recogIntent.putExtra(idcardPath, idcardImage);
		recogIntent.putExtra(langDirPath, model);
		recogIntent.putExtra(outputPath, portraitRect);

		return recogIntent;
	}
}
