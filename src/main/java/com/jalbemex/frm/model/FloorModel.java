/*
 * Reads every floor element in the XML into a Floor holding its name and description, keeping
 * document order.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.data.Floor;
import com.jalbemex.frm.utils.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FloorModel {
    private ArrayList floors;
    
    public FloorModel(String xml) {
        Element root = XmlHelper.parseRoot(xml);
        NodeList nodes = root.getElementsByTagName("floor");
        
        loadFloors(nodes);
    }
    
    private void loadFloors(NodeList nodes) {
        floors = new ArrayList();
        
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            
            String description = XmlHelper.getString((Element)node, "description");
            // The element's name child becomes the floor identifier, and description is stored
            // separately.
            String floor = XmlHelper.getString((Element)node, "name");
            Floor tempFloor = new Floor();
            tempFloor.setFloor(floor);
            tempFloor.setDescription(description);
            floors.add(tempFloor);
        }
    }
}
