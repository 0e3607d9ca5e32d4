/*
 * Eases the map's displayed heading toward the compass target in small interpolated steps, then
 * reschedules itself on the sensor handler every 50 ms while drawing is enabled. It shares MapView
 * fields with the sensor listener: that listener writes mTargetDirection, and this task moves
 * mDirection toward it. Rotation happens only when the map shows the building and floor of the
 * current location.
 */
package com.jalbemex.frm.map;

//罗盘旋转任务：使地图方向逐步转向目标方向，并每50毫秒重新投递自身
class CompassRotateTask implements Runnable {

	final MapView mapView;

	CompassRotateTask(MapView view)
	{
		mapView = view;
	}

	@Override
	public void run() {
		float maxStep = 1.0F;
		if (!mapView.mStopDrawing)
		{
			if (mapView.mConfig.getBuildId().equals(mapView.mConfig.getMapBuildId())
					&& mapView.mConfig.getCurrentLocation() != null
					&& mapView.mConfig.getFloor().equals(mapView.mConfig.getCurrentLocation().getFloor())
					&& mapView.mDirection != mapView.mTargetDirection)
			{
				// Shortest-turn example: with direction 350 and target 10, 10 - 350 = -340 is
				// below -180, so the target becomes 370 and the map turns +20 degrees instead of
				// -340.
				float target = mapView.mTargetDirection;
				// 取最短的旋转方向
				if (target - mapView.mDirection > 180F)
				{
					target -= 360F;
				} else
				if (target - mapView.mDirection < -180F)
				{
					target += 360F;
				}
				float step = target - mapView.mDirection;
				if (Math.abs(step) > maxStep)
				{
					if (step > 0.0F)
					{
						step = maxStep;
					} else
					{
						step = -1F;
					}
				}
				// 使用插值器平滑地旋转地图
				mapView.mDirection = mapView.normalizeAngle(mapView.mInterpolator.getInterpolation(Math.abs(step) > maxStep ? 0.4f : 0.3f)
								* (target - mapView.mDirection) + mapView.mDirection);

				if (mapView.mMainLayer.getLocationLayer() != null)
				{
					if (mapView.mInRotateMode && mapView.mIsTrackMode)
					{
						// In rotate-and-track mode the map angle absorbs the heading, so the
						// location marker below is set to angle 0.
						mapView.mapangle = (float)Math.toRadians(mapView.mDirection)
								- mapView.mConfig.getDrawMap().getAngle();
					}

					float angle = (float)(Math.toRadians(-mapView.mDirection) + mapView.mapangle
							+ mapView.mConfig.getDrawMap().getAngle());
					// No marker update or redraw happens once the heading is within 0.01 degrees
					// of the target.
					if (Math.abs(mapView.mDirection - mapView.mTargetDirection) > 0.01)
					{
						if (mapView.mInRotateMode && mapView.mIsTrackMode)
						{
							mapView.mMainLayer.getLocationLayer().setAngle(0.0F);
							mapView.refreshMap();
						} else
						{
							mapView.mMainLayer.getLocationLayer().setAngle(angle);
							if (mapView.mIsTrackMode)
							{
								mapView.refreshMap();
							}
						}
					}
				}
			}
			// Reposting runs whether or not a rotation happened; once mStopDrawing is set, nothing
			// reposts and the loop ends.
			mapView.msensorHandler.postDelayed(mapView.mCompassViewUpdater, 50L);
		}
	}
}
