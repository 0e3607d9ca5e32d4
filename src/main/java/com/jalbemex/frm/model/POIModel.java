/*
 * Parses poi elements into POI objects that hold a building, floor and x/y position, keeping
 * document order.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.data.POI;
import com.jalbemex.frm.utils.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class POIModel {
    private ArrayList mPOIs;
    
    public POIModel(String xml) {
        Element root = XmlHelper.parseRoot(xml);
        NodeList nodes = root.getElementsByTagName("poi");
        
        loadPOIs(nodes);
    }
    
    private void loadPOIs(NodeList nodes) {
        mPOIs = new ArrayList();
        
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            
            String id = XmlHelper.getString((Element)node, "id_poi");
            String title = XmlHelper.getString((Element)node, "name");
            String buildId = XmlHelper.getString((Element)node, "id_build");
            String floor = XmlHelper.getString((Element)node, "floor");
            String x = XmlHelper.getString((Element)node, "x");
            String y = XmlHelper.getString((Element)node, "y");
            String pinno = XmlHelper.getString((Element)node, "poi_no");
            // The POI number comes from poi_no; poi_no, x and y are parsed as numbers, so
            // non-numeric text throws a NumberFormatException and stops construction.
            POI poi = new POI(Integer.valueOf(pinno).intValue(),title);
            poi.setBuildId(buildId);
            poi.setFloor(floor);
            poi.setX(Float.valueOf(x).floatValue());
            poi.setY(Float.valueOf(y).floatValue());
            mPOIs.add(poi);
        }
    }
    
    public ArrayList getPOIs() {
        return mPOIs;
    }
}
