/* Stand-in for the camera SDK renderer's display and scale modes. */
package com.tplink.render.common

enum class DisplayMode { FisheyeWinPlaneTop, FisheyeWinPlaneTopQuad, Fisheye180D, Fisheye360D, FisheyeCylinder }

enum class ScaleMode { AspectFit, Fill }
