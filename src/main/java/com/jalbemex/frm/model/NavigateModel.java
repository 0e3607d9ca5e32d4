/*
 * Parses navigation XML into a prompt, a total distance and an ordered list of route points built
 * from poi_inflection elements. Consecutive points with the same floor and coordinates are
 * collapsed, so only the first point of each such run is kept.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.data.NavigatePoint;
import com.jalbemex.frm.utils.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigateModel {
    private float mDistance;
    private ArrayList mNavigatePoints;
    private String mPrompt;
    
    public NavigateModel(String xml) {
        Element root = XmlHelper.parseRoot(xml);
        mPrompt = XmlHelper.getString(root, 
            "prompt");
        mDistance = XmlHelper.getFloat(root, 
            "length_all");
        
        NodeList nodes = root.getElementsByTagName("poi_inflection");
        loadNavigatePoints(nodes);
    }
    
    /**
     * 加载导航点
     */
    private void loadNavigatePoints(NodeList navigateNodes) {
        mNavigatePoints = new ArrayList();
        int count = navigateNodes.getLength();
        // Holds the previously parsed point whether or not that point was added to the list.
        NavigatePoint lastNavigatePoint = null;
        
        for (int i = 0; i < count; i++) {
            Node navigateNode = navigateNodes.item(i);
            
            int id = XmlHelper.getInt(
                (Element)navigateNode, "id_poi");
            String name = XmlHelper.getString(
                (Element)navigateNode, "name_poi");
            int type = XmlHelper.getInt(
                (Element)navigateNode, "type_poi");
            float x = XmlHelper.getFloat(
                (Element)navigateNode, "x_indoor");
            float y = XmlHelper.getFloat(
                (Element)navigateNode, "y_indoor");
            String floor = XmlHelper.getString(
                (Element)navigateNode, "floor");
            String to_floor = XmlHelper.getString(
                (Element)navigateNode, "to_floor");
            // 跳过与上一个点位置相同的重复点
            if (lastNavigatePoint == null
                || !lastNavigatePoint.getFloor().equals(floor)
                || lastNavigatePoint.getX() != x
                || lastNavigatePoint.getY() != y) {
                mNavigatePoints.add(new NavigatePoint(
                    id, x, y, name, floor, to_floor, type));
            }
            // This is updated every iteration, so each point is compared with its immediate
            // predecessor, and three identical points in a row keep only the first.
            lastNavigatePoint = new NavigatePoint(
                id, x, y, name, floor, to_floor, type);
        }
    }
    
    public float getDistance() {
        return mDistance;
    }
    
    /**
     * Returns the internal list itself, so a caller's changes affect this model.
     */
    public ArrayList getNavigatePoints() {
        return mNavigatePoints;
    }
}
