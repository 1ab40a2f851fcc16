package com.quariro.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

/**
 * Builds intents for the recognition screen.
 */
public class RecogIntentFactory {

	public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardKey, String idcardType, String modelKey,
                                        int model, String portraitRectKey,  Rect portraitRect) {
		Intent recogIntent = new Intent(context, targetClass);
		// Each String parameter here serves as an extra key whose value is the next argument, for
		// example idcardKey is the key for idcardType. Callers must pass key names in these
		// positions, not values.
		recogIntent.putExtra(idcardKey, idcardType);
		recogIntent.putExtra(modelKey, model);
		recogIntent.putExtra(portraitRectKey, portraitRect);

		return recogIntent;
	}

    public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardKey, String idcardType, String modelKey,
             int model, String portraitRectKey, Rect portraitRect, String isLandKey, boolean isLand) {
        Intent recogIntent = new Intent(context, targetClass);
        recogIntent.putExtra(idcardKey, idcardType);
        recogIntent.putExtra(modelKey, model);
        recogIntent.putExtra(portraitRectKey, portraitRect);
        recogIntent.putExtra(isLandKey, isLand);

        return recogIntent;
    }

	public static Intent getRecogIntent(Context context, Class<?> targetClass, String idcardKey, byte[] idcardImage, String modelKey,
                                        int model, String portraitRectKey, Rect portraitRect) {
		Intent recogIntent = new Intent(context, targetClass);
		// Puts the raw image bytes into the intent, so large images may exceed the Binder
		// transaction limit.
		recogIntent.putExtra(idcardKey, idcardImage);
		recogIntent.putExtra(modelKey, model);
		recogIntent.putExtra(portraitRectKey, portraitRect);

		return recogIntent;
	}
}
