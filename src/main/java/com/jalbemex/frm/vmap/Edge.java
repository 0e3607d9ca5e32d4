package com.jalbemex.frm.vmap;

/** An edge of the map graph; map files carry none, so Layer.edges stays null. */
public class Edge
{
}
