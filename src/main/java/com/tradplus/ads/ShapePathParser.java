/*
 * Parses one shape path from JSON into ShapeModel.PathData: a starting vertex, a closed flag and a
 * list of cubic curves. The object may be wrapped in a one-element array. Points under "v", "i"
 * and "o" are read with the given scale. Each segment's control points are built by adding the "o"
 * and "i" offsets to the vertices they belong to.
 */
package com.tradplus.ads;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapePathParser implements JsonValueReader<ShapeModel.PathData> {

  public static final ShapePathParser INSTANCE = new ShapePathParser();

  @Override public ShapeModel.PathData parse(JsonReader reader, float scale) throws IOException {
    // Accepts a bare object or an array around it. The closing bracket is consumed only if it
    // comes right after the object.
    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
        reader.beginArray();
    }
    reader.beginObject();
    boolean closed = false;
    List<PointF> pointsA = null;
    List<PointF> pointsB = null;
    List<PointF> pointsC = null;
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "c":
          closed = reader.nextBoolean();
          break;
        case "i":
          pointsA = JsonReaderUtils.readPoints(reader, scale);
          break;
        case "o":
          pointsB = JsonReaderUtils.readPoints(reader, scale);
          break;
        case "v":
          pointsC = JsonReaderUtils.readPoints(reader, scale);
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();

    if (reader.peek() == JsonToken.END_ARRAY) {
        reader.endArray();
    }

    // All three lists are required, and a missing one throws instead of returning a partial path.
    if (pointsA == null || pointsB == null || pointsC == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    // No vertices gives an open path at the origin with no curves.
    if (pointsC.isEmpty()) {
      return new ShapeModel.PathData(new PointF(), false, Collections.emptyList());
    }
    int length = pointsC.size();
    PointF vertex = pointsC.get(0);
    List<PathModel.CubicCurve> curves = new ArrayList<>(length);
    // Curve i runs from vertex i-1 to vertex i. For example, v = (0,0),(10,0), o[0] = (3,0) and
    // i[1] = (-3,0) give control points (3,0) and (7,0). The "i" and "o" lists must be at least as
    // long as "v".
    for (int i = 1; i < length; i++) {
      PointF point = pointsC.get(i);

      PointF controlPoint1 = pointsC.get(i - 1);
      PointF vertex2 = pointsB.get(i - 1);
      PointF controlPoint2 = pointsA.get(i);
      PointF startPoint = MathUtils.addPoints(controlPoint1, vertex2);
      PointF endPoint = MathUtils.addPoints(point, controlPoint2);
      curves.add(new PathModel.CubicCurve(startPoint, endPoint, point));
    }
    // A closed path gets one more curve, from the last vertex back to the first.
    if (closed) {
      PointF point = pointsC.get(0);

      PointF controlPoint1 = pointsC.get(length - 1);
      PointF vertex2 = pointsB.get(length - 1);
      PointF controlPoint2 = pointsA.get(0);
      PointF startPoint = MathUtils.addPoints(controlPoint1, vertex2);
      PointF endPoint = MathUtils.addPoints(point, controlPoint2);
      curves.add(new PathModel.CubicCurve(startPoint, endPoint, point));
    }
    return new ShapeModel.PathData(vertex, closed, curves);
  }
  /**
   * Private, so INSTANCE is the only instance.
   */
  private ShapePathParser() {
  }
}
