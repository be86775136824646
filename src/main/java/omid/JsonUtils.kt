package omid

import org.json.JSONObject

/** JSON objects of the measurement's state. */
object JsonUtils {
    fun createStateObject(x: Int, y: Int, width: Int, height: Int): JSONObject =
        JSONObject().put("x", x).put("y", y).put("width", width).put("height", height)
}
