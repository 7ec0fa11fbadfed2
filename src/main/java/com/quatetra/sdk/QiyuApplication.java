/*
 * An empty final Application subclass with no behaviour of its own.
 */
package com.quatetra.sdk;

import android.app.Application;

final class QiyuApplication extends Application {
}
