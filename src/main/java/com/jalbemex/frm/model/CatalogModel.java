/*
 * Parses catalog XML into a two-level tree: each one_class element becomes a Catalog with its
 * two_class entries attached as children. Every second-level entry is also collected in a flat
 * list. Both lists are recreated on each load, in document order.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.data.Catalog;
import com.jalbemex.frm.utils.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CatalogModel {
    private ArrayList catalogs;
    private ArrayList secondLevelCatalogs;
    
    public CatalogModel(String xml) {
        Element root = XmlHelper.parseRoot(xml);
        // getElementsByTagName searches all descendants, so one_class elements at any depth are
        // included.
        NodeList nodes = root.getElementsByTagName("one_class");
        
        loadCatalogs(nodes);
    }
    
    private void loadCatalogs(NodeList nodes) {
        catalogs = new ArrayList();
        secondLevelCatalogs = new ArrayList();
        
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            
            // The cast holds because getElementsByTagName returns only elements.
            String id = XmlHelper.getString((Element)node, "id_one");
            String name = XmlHelper.getString((Element)node, "name_one");
            Catalog catalog = new Catalog(id, name);
            Element tempElement = (Element)node;
            // This searches all descendants of the current one_class, and each entry found goes
            // both into the parent's children and into secondLevelCatalogs.
            NodeList nodeList = tempElement.getElementsByTagName("two_class");
            int count1 = nodeList.getLength();
            for (int j = 0; j < count1; j++) {
                Node tempNode = nodeList.item(j);
                
                String secondId = XmlHelper.getString((Element)tempNode, "id_two");
                String secondName = XmlHelper.getString((Element)tempNode, "name_two");
                Catalog secondCatalog = new Catalog(secondId, secondName);
                catalog.addChild(secondCatalog);
                secondLevelCatalogs.add(secondCatalog);
            }
            catalogs.add(catalog);
        }
    }
}
