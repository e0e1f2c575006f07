/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package info.ixvavio.kartushe.Lib;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
