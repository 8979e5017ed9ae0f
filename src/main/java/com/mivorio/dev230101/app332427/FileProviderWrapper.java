/*
 * Extends the support library FileProvider with no members or overrides.
 */
package com.mivorio.dev230101.app332427;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {}
