/*
 * Package-private render node that also supplies a Path.
 */
package com.tradplus.ads;

import com.alvaza.graphics.Path;

interface PathHolder extends RenderNode2 {
    Path getPath();
}
