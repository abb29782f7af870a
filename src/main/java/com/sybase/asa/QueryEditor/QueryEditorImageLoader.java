package com.sybase.asa.QueryEditor;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.util.ImageLoader;

import java.awt.Image;

import javax.swing.ImageIcon;

/** Names the query editor images and loads them through the ImageLoader
 * of com.sybase.util.
 */
public class QueryEditorImageLoader extends ASAComponentsImageLoader
{

    /**
     * Image keys passed to getImageIcon() or getImage(). Each *_ROLLOVER key pairs with the key of
     * the same base name.
     */
    final public static String        TABLE_JOIN_TABLE              = "table_join_table";

    /**
     * The sort-order keys are "up" and "down", not their constant names.
     */
    final public static String        ASCENDING                     = "up";
    final public static String        DESCENDING                    = "down";

    final public static String        ADD                           = "add";
    final public static String        ADD_ROLLOVER                  = "add_rollover";

    final public static String        EXPRESSION_EDITOR             = "expression_editor";
    final public static String        EXPRESSION_EDITOR_ROLLOVER    = "expression_editor_rollover";

    final public static String        CUBE                          = "cube";
    final public static String        CUBE_ROLLOVER                 = "cube_rollover";
    
    /**
     * REMOVE maps to the key "delete".
     */
    final public static String        REMOVE                        = "delete";
    final public static String        REMOVE_ROLLOVER               = "delete_rollover";

    final public static String        JOINED_TABLE                  = "joined_table";

    final public static String        MOVE_UP                       = "move_up";
    final public static String        MOVE_UP_ROLLOVER              = "move_up_rollover";

    final public static String        MOVE_DOWN                     = "move_down";
    final public static String        MOVE_DOWN_ROLLOVER            = "move_down_rollover";

    final public static String        ROLLUP                        = "rollup";
    final public static String        ROLLUP_ROLLOVER               = "rollup_rollover";

    final public static String        SET                           = "set";
    final public static String        SET_ROLLOVER                  = "set_rollover";
    
    final public static String        QUERY_EDITOR_ROLLOVER         = "query_editor_rollover";
    
  // Just a simple utility to simplify image creation from within the object
  // and a wrapper for the ImageLoader ones.
  public static ImageIcon getImageIcon(String key, int imageSize)
  {
    // The lookup is made against QueryEditorImageLoader.class rather than the caller's class;
    // imageSize is passed through unchanged.
    return ImageLoader.getImageIcon(QueryEditorImageLoader.class, key, imageSize);
  }
  
  // Just a simple utility to simplify image creation from within the object
  // and a wrapper for the ImageLoader ones.
  public static Image getImage(String key, int imageSize)
  {
    return ImageLoader.getImage(QueryEditorImageLoader.class, key, imageSize);
  }
}
