package omid

import org.json.JSONObject

/** Builds the JSON state objects of views. */
object JsonUtils {
    fun createStateObject(x: Int, y: Int, width: Int, height: Int): JSONObject =
        JSONObject().put("x", x).put("y", y).put("width", width).put("height", height)
}
