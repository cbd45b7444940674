/*
 * Builds a quotient of a graph G, creating quotient nodes and edges through inherited calls. run
 * splits G's edges into parts with Reachability and then, by mode, maps each quotient node to a
 * list of G nodes (nodeGroups) and each quotient edge to a list of G edges (edgeGroups).
 * splitNodes gives every marked node its own quotient node, while mergeGroups lets marked nodes
 * join a part found by propagateGroups. After run, buildNodeEdges collects the G edges inside each
 * node group. In split mode, markRemovable adds temporary edges to G that removeMarked deletes, so
 * those two must be called in that order.
 */
package app.reduce.partition;

import flow.algorithms.Reachability;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.reduce.PartitionBase;
import app.util.DebugLog;
import app.util.Partitions;

import java.util.Hashtable;

/**
 *  This class partitions the nodes and edges of a graph G into
 *  groups. The resulting partition can be used to create
 *  a smaller graph G'.
 */

class PartitionRefiner
    extends PartitionBase {

    /**
     * Selects mergeGroups in run; markRemovable and removeMarked do nothing in this mode.
     */
    public static final byte MODE_PLAIN = 0;
    /**
     * Selects splitNodes in run and enables the temporary edges of markRemovable.
     */
    public static final byte MODE_SPLIT = 1;

    /**
     * Quotient node to the NodeList of G nodes it stands for.
     */
    NodeMap     nodeGroups;
    /**
     * Quotient node to the EdgeList of G edges with both ends in its group; null until
     * buildNodeEdges runs.
     */
    NodeMap     nodeEdges;
    /**
     * Quotient edge to the EdgeList of G edges it stands for.
     */
    EdgeMap     edgeGroups;
    /**
     * The input graph G; markRemovable adds edges to it and removeMarked deletes them again.
     */
    Graph       graph;
    /**
     * Mode of the last run, read by markRemovable and removeMarked.
     */
    byte        mode;

    /**
     * Temporary G edges created by markRemovable, used as a set; it stays null until that method
     * runs, so removeMarked in split mode must follow it.
     */
    Hashtable   removable;


    /**
     * Only the group maps are created here; nodeEdges waits for buildNodeEdges, and the quotient
     * stays empty until run.
     */
    public PartitionRefiner( Graph g ) {
        graph = g;
        nodeGroups = createNodeMap();
        edgeGroups = createEdgeMap();
    }

    // Each node represents a group of subnodes
    NodeList     getNodeGroup( Node n ) {
        return (NodeList)nodeGroups.get( n );
    }

    void         setNodeGroup( Node n, NodeList list ) {
        nodeGroups.set( n, list );
    }

    // edges running inside each node group
    public void  buildNodeEdges() {
        // The map is reused on repeated calls, so each call overwrites the lists of the current
        // quotient nodes.
        if( nodeEdges == null )
            nodeEdges = createNodeMap();

        // timestamp marks the subnodes of the current group
        int[]  timestamp = new int[graph.nodeCount() + 1];
        // Stamps start at 1, so the zero entries of nodes never stamped cannot match a group, and
        // each group gets its own stamp, so nothing is cleared between groups.
        int t = 1;
        ArcIterator     it;
        Node    n;
        NodeIterator    itn = nodes();
        while( itn.ok() ) {
            n   = itn.node();

            // Every quotient node needs a node group here, so this must run after run has filled
            // nodeGroups.
            NodeList        subNodes = getNodeGroup( n );
            NodeIterator    subit = subNodes.nodes();
            while( subit.ok() ) {
                timestamp[subit.node().index()] = t;
                subit.next();
            }
            EdgeList        accu = new EdgeList();
            NodeIterator    subit2 = subNodes.nodes();
            while( subit2.ok() ) {
                Node    oldn = subit2.node();
                int     idn = timestamp[oldn.index()];
                it = oldn.outEdges();
                while( it.ok() ) {
                    Edge    ee = it.edge();
                    // A target stamped with the same value lies in this group: for group {a, b}
                    // with out-edges a→b and b→c, only a→b is kept. Scanning only out-edges adds
                    // each edge once.
                    if( timestamp[ee.target().index()] == idn ) {
                        accu.add( ee );
                    }
                    it.next();
                }
                subit2.next();
            }
            nodeEdges.set( itn.node(), accu );
            itn.next();
            t++;  
        }
    }

    EdgeList     getNodeEdges( Node n ) {
        return (EdgeList)nodeEdges.get( n );
    }

    // Each edge represents a group of subedges
    EdgeList     getEdgeGroup( Edge e ) {
        return (EdgeList)edgeGroups.get( e );
    }

    void         setEdgeGroup( Edge e, EdgeList list ) {
        edgeGroups.set( e, list );
    }

    /**
     * Computes the components of the edges and the node marks in cutNodes, then builds the
     * quotient in the chosen mode; any other mode leaves it empty.
     */
    public void  run( byte mode ) {
        // emap, one int per edge, is handed to both Reachability calls, and the count returned by
        // the first sizes the array of part edge lists; cutNodes is disposed at the end, so the
        // marks live only during this call.
        NodeMap     cutNodes = graph.createNodeMap();
        EdgeMap    emap = Partitions.edgeMapOf( new int[graph.edgeCount()] );
        int         size = Reachability.computeComponents( graph, emap, cutNodes );
        EdgeList[]  parts = Reachability.componentEdgeLists( graph, emap, size );

        // Kept for the later markRemovable and removeMarked calls.
        this.mode = mode;
        switch( mode ) {
            case MODE_PLAIN     : mergeGroups( cutNodes, parts ); break;
            case MODE_SPLIT     : splitNodes( cutNodes, parts ); break;
            default : break;
        }
        graph.disposeNodeMap( cutNodes );
    }

    /**
     * Each marked node becomes its own quotient node. A single-edge part whose two ends are both
     * marked becomes a quotient edge between those nodes. Every other part becomes one quotient
     * node grouping its unmarked ends, and quotient edges then join each such part node to the
     * nodes of its marked ends.
     */
    void      splitNodes( NodeMap cutNodes, EdgeList[] parts ) {
        Hashtable   map = new Hashtable();      //Node|EdgeSET-> Node
        // bitmap is shared by all parts, so an unmarked node seen in two parts is grouped only
        // under the first one.
        boolean[]         bitmap = new boolean[graph.nodeCount()];

        NodeIterator  nit = graph.nodes();
        while( nit.ok() ) {
            Node      n = nit.node();
            if( cutNodes.getBool( n ) ) {
                // we split the Node,
                Node        newNode = createNode();
                NodeList    nl = new NodeList();
                nl.add( n );
                nodeGroups.set( newNode, nl );
                map.put( n, newNode );
            }
            nit.next();
        }
        for( int i=0; i < parts.length; i++ ) {
            EdgeList        part = parts[i];
            // Such a part gets no node of its own and no map entry, so the second loop skips it.
            if( (part.size() == 1) && (cutNodes.getBool( part.firstEdge().source() ) && cutNodes.getBool( part.firstEdge().target() ) ) ) {
                // generate a new edge in the quotient graph.
                Edge        ei = part.firstEdge();
                Edge        qei = createEdge( (Node)map.get( ei.source() ), (Node)map.get( ei.target() ) );
                EdgeList    parts_ei = new EdgeList();
                parts_ei.add( ei );
                setEdgeGroup( qei, parts_ei );
            } else {
                Node    newNode = createNode();
                NodeList    nl = new NodeList();
                //  the new node groups the remaining nodes of the part
                ArcIterator it = part.edges();
                while( it.ok() ) {
                    Edge    e = it.edge();

                    Node    x = e.source();
                    if( ! bitmap[ x.index() ] ) {
                        if( ! cutNodes.getBool( x ) ) {
                            nl.add( x );
                            bitmap[ x.index() ] = true;
                        }
                    }
                    Node    v = e.target();
                    if( !bitmap[v.index() ] ) {
                        if( ! cutNodes.getBool( v )  ) {
                            nl.add( v );
                            bitmap[ v.index() ] = true;
                        }
                    }
                    it.next();
                }
                nodeGroups.set( newNode, nl );
                // Parts are keys in the same map as G nodes; the later loop finds a part's
                // quotient node by the list object.
                map.put( part, newNode );
            }
        }


        // add edges accord. to physical graph.
        EdgeList[]        visitMap = new EdgeList[graph.edgeCount()];
        Node[]    nn = new Node[2];

        for( int i=0; i < parts.length; i++ ) {
            EdgeList        part = parts[i];
            Node    qn = (Node)map.get( part );
            // null for the single-edge parts already turned into quotient edges above.
            if( qn != null ) {
                ArcIterator     ita = part.edges();
                while( ita.ok() ) {
                    // Entries of earlier parts remain, but the identity test with part below
                    // matches only edges of this part.
                    visitMap[ita.edge().index()] = part; ita.next();
                }
                ita = part.edges();
                while( ita.ok() ) {
                    Edge    e = ita.edge();
                    nn[0] = e.source();
                    nn[1] = e.target();
                    // for each node nn[j]
                    for(int j=0;j<2;j++) {
                        Node    n = nn[j];
                        Node    qnn = (Node)map.get( n );

                        // The edgeFrom check stops a second quotient edge between the same pair when
                        // several edges of the part touch n.
                        if( cutNodes.getBool( n ) && qnn.edgeFrom( qn ) == null ) {
                            // connect qn to the node of n, grouping the edges between n and this part
                            EdgeList    ml = new EdgeList();
                            ArcIterator ia = n.edges();
                            while( ia.ok() ) {
                                Edge        ea = ia.edge();
                                // Edges to other marked nodes stay out of the group: for part
                                // {n–x, n–y, x–y} with n marked, the part node groups x and y, and
                                // one edge to n's node groups n–x and n–y.
                                if( ! cutNodes.getBool( ea.opposite( n ) ) ) {
                                    if( visitMap[ea.index()] == part ) {
                                        ml.add( ea );
                                    }
                                }
                                ia.next();
                            }
                            // The edge runs from the part node to the marked node's node, which
                            // markRemovable relies on when it reads the group of the edge's
                            // target.
                            Edge oe = createEdge( qn, qnn );
                            setEdgeGroup( oe, ml );
                        }
                    }
                    ita.next();
                }
            }
        }
    }


    /**
     * In split mode, for each quotient edge with several subedges, links the far ends of
     * consecutive subedges by new G edges, skipping pairs already joined from na to nb; with
     * subedges n–x, n–y, n–z it adds x→y and y→z. Every added edge goes into removable so
     * removeMarked can delete it.
     */
    void    markRemovable() {
        removable = new Hashtable();
        switch( mode ) {
            case MODE_SPLIT :   {

                Edge    e;
                EdgeList     el;


                ArcIterator it = edges();
                while( it.ok() ) {
                    e = it.edge();

                    el = getEdgeGroup( e );
                    // A group of one subedge has no pair to link; this also covers the single
                    // edges between two marked nodes.
                    if( el.size() > 1 ) {
                        // link the opposite nodes of consecutive subedges by temporary edges
                        ArcIterator     iterator = el.edges();

                        // let n be the owner
                        Node    n = getNodeGroup( e.target() ).firstNode();
                        // The target's group holds only the marked node, so n is the end shared by
                        // all subedges and opposite yields each far end.
                        Node    na = iterator.edge().opposite( n );
                        iterator.next();
                        while( iterator.ok() ) {
                            Node   nb = iterator.edge().opposite( n );
                            if( na.edgeTo( nb ) == null ) {
                            // add the tail

                                Edge    te = graph.createEdge( na, nb );
                                removable.put( te, Boolean.TRUE );
                            }
                            // Advancing na makes the links a chain rather than a star.
                            na = nb;
                            iterator.next();
                        }
                    }
                    it.next();
                }
            } break;
        }
    }

    // remove the marked edges.
    void     removeMarked() {
        // Only split mode creates temporary edges, so other modes leave G untouched.
        switch( mode ) {
            case MODE_SPLIT : {
                ArcIterator     it = graph.edges();
                while( it.ok() ) {
                    // Only edges created by markRemovable are keys, so the original edges of G are
                    // kept.
                    if( removable.containsKey( it.edge() ) ) {
                        graph.removeEdge( it.edge() );
                    }
                    it.next();
                }
            } break;
        }
    }

    /**
     * Builds the quotient like splitNodes, but first creates a node for every part, then attaches
     * each edge with exactly one marked end to the edge between that end's node and the part's
     * node, and finally drops part nodes left with no unmarked node.
     */
    void     buildGroups( NodeMap cutNodes, EdgeList[] parts ) {
        Hashtable   map = new Hashtable();      //Node|EdgeSET-> Node

        NodeIterator  nit = graph.nodes();
        while( nit.ok() ) {
            Node      n = nit.node();
            if( cutNodes.getBool( n ) ) {
                // we split the n,
                Node        newNode = createNode();
                NodeList   sl = new NodeList();

                sl.add( n );
                nodeGroups.set( newNode, sl );
                map.put( n, newNode );
            }
            nit.next();
        }
        // A node is created even for a single-edge part with two marked ends; it is removed below
        // once its node list turns out empty.
        for( int i=0; i < parts.length; i++ )
            map.put( parts[i], createNode() );

        for( int i=0; i < parts.length; i++ ) {
            EdgeList     part = parts[i];
            if( (part.size() == 1) && (cutNodes.getBool( part.firstEdge().source() ) && cutNodes.getBool( part.firstEdge().target() ) ) ) {
                // generate a new edge in quotient graph ( it is not present in G)
                Edge        ei = part.firstEdge();
                Edge        qei = createEdge( (Node)map.get( ei.source() ), (Node)map.get( ei.target() ) );
                EdgeList      parts_ei = new EdgeList();
                parts_ei.add( ei );
                edgeGroups.set( qei, parts_ei );
            }
        }

        // we should assign the proper edgelists

        // add tails
        for( int i=0; i < parts.length; i++ ) {
            EdgeList     part = parts[i];
            ArcIterator     iterator;

            iterator = part.edges();
            while( iterator.ok() ) {
                Edge    e = iterator.edge();
                Node    nq = null;
                // we need to decide which node is n
                if( cutNodes.getBool( e.source() ) && ! cutNodes.getBool( e.target() ) )
                    nq = e.source();
                else
                if( cutNodes.getBool( e.target() ) && ! cutNodes.getBool( e.source() ) )
                    nq = e.target();
                // Edges with both or neither end marked are skipped here.
                if( nq != null ) {
                    nq = (Node)map.get( nq );
                    Node    partNode = (Node)map.get( part );
                    // Reuses the edge to the part node if one exists, so all edges between a
                    // marked node and a part share one quotient edge and edge group.
                    Edge        qrel = nq.edgeTo( partNode );
                    EdgeList    el;
                    if( qrel == null ) {
                        el = new EdgeList();
                        qrel = createEdge( nq, partNode);
                    } else {
                        el = (EdgeList)edgeGroups.get( qrel );
                    }
                    el.add( e );

                    edgeGroups.set( qrel, el );

                }
                iterator.next();
            }
        }

        // create a bitmap for each node of G
         // initialize all bits with false
        boolean[]         bitmap = new boolean[graph.nodeCount()];

        // bitmap spans all parts, so an unmarked node is listed only under the first part that
        // reaches it.
        for( int i=0; i < parts.length; i++ ) {
            NodeList     subNodeList = new NodeList();
            EdgeList     part = parts[i];
            ArcIterator     iterator;

            iterator = part.edges();
            while( iterator.ok() ) {
                Edge    e = iterator.edge();
                if( !cutNodes.getBool( e.source() ) && ! bitmap[e.source().index()] ) {
                    subNodeList.add( e.source() );
                    bitmap[e.source().index()] = true;
                }
                if( !cutNodes.getBool( e.target() ) && ! bitmap[e.target().index()] ) {
                    subNodeList.add( e.target() );
                    bitmap[e.target().index()] = true;
                }
                iterator.next();
            }
            // now we have subNodeList...

            Node    qn = (Node)map.get( part );
            // For example, a part whose only edge joins two marked nodes lists no node, so its
            // part node is removed.
            if( subNodeList.size() == 0 ) {
                removeNode( qn );
            } else {
                nodeGroups.set( qn, subNodeList );
            }

        }
    }


    /**
     * Returns the first part of maximal size, or null when there are no parts; cutNodes is not
     * used.
     */
    EdgeList    largestEdgeSet( NodeMap cutNodes, EdgeList[] parts ) {

        EdgeList        sl = null;
        int         size = -1;
        for( int i=0; i < parts.length; i++ ) {
            EdgeList     part = parts[i];
            if( part.size() > size ) {
                sl = part;
                size = part.size();
            }
        }
        return sl;
    }


    // separate into group map
    void     mergeGroups( NodeMap cutNodes, EdgeList[] parts ) {
        // Both maps are over G and released at the end; partOf links each edge to its part list.
        EdgeMap partOf = graph.createEdgeMap();
        NodeMap groups = graph.createNodeMap();
        for( int i=0; i  < parts.length; i++ ) {
            EdgeList        part = parts[i];
            ArcIterator     iterator = part.edges();
            while( iterator.ok() ) {
                partOf.set( iterator.edge(), part );
                iterator.next();
            }
        }

        // assign each marked node reachable from the largest part to the first part with several edges that reaches it
        Hashtable      visited = new Hashtable();

        // Afterwards groups maps some marked nodes to a part of more than one edge; marked nodes
        // left out get a node of their own below.
        propagateGroups( largestEdgeSet( cutNodes, parts ), cutNodes, partOf, visited, groups );

        //  first we pick a good nodegroup/edgegroup for each partition
        Hashtable   info = new Hashtable();
        EdgeList      part;
        NodeIterator    nit;

        for( int i=0; i < parts.length; i++ ) {
            part = parts[i];
            // Only parts with more than one edge become quotient nodes; single-edge parts are
            // carried by their end nodes.
            if( part.size() > 1 ) {
                info.put( part, createNode() );
            }
        }

        nit = graph.nodes();
        while( nit.ok() ) {
            if( cutNodes.getBool( nit.node() ) && ( groups.get( nit.node() ) == null ) ) {
                // assign new part
                Node        n = createNode();
                info.put( nit.node(), n );
                NodeList    nl = new NodeList();
                nl.add( nit.node() );
                setNodeGroup( n, nl );
            }
            nit.next();
        }
        Node[]        nn = new Node[2];
        for( int i=0; i < parts.length; i++ ) {
            part = parts[i];
            if( part.size() == 1 ) {
                Edge    e = part.firstEdge();
                nn[0] = e.source(); nn[1] = e.target();
                for(int j=0; j<2; j++) {
                    // Only a degree-1 end of a single-edge part, a leaf, gets its own quotient
                    // node here.
                    if( nn[j].degree() == 1 ) {
                        Node    n = createNode();
                        info.put( nn[j], n );
                        NodeList        nl = new NodeList();
                        nl.add( nn[j] );
                        setNodeGroup( n, nl );
                    }
                }
            }
        }
        // now each subnode has an associated node
        // we begin to set up nodegroups & edgegroups
        nit = graph.nodes();
        while( nit.ok() ) {
            Node    n  = nit.node();
            // A marked node assigned to part nl speaks for that part: each of its edges outside nl
            // becomes a subedge of the quotient edge from nl's node to the node of the other side.
            if( groups.get( n ) != null ) {
                EdgeList          nl = (EdgeList)groups.get( n );
                Node        oself = (Node)info.get( nl );
                ArcIterator     ia = n.edges();
                while( ia.ok() ) {
                    Edge    ie = ia.edge();
                    if( partOf.get( ie ) != nl ) {
                        // The other side is the edge's own part node if that part has several
                        // edges; otherwise it is the node of the opposite end's part, or of the
                        // opposite end itself.
                        Node    oself2 = (Node)info.get( partOf.get( ie ) );
                        if( oself2 == null ) {
                            Node    opposite = ie.opposite( n );
                            if( groups.get( opposite ) != null ) {
                                oself2 = (Node)info.get( groups.get( opposite ) );
                            } else {
                                oself2 = (Node)info.get( opposite );
                            }
                        }

                        // Edges leading to the same quotient node share one quotient edge and its
                        // group: a node of part P with two edges into a larger part Q puts both
                        // into the group of the single P→Q edge.
                        Edge    qe = oself.edgeTo( oself2 );
                        EdgeList        itl;
                        if( qe == null ) {
                            itl = new EdgeList();
                            qe = createEdge( oself, oself2 );
                        } else {
                            itl = getEdgeGroup( qe );
                        }
                        itl.add( ie );
                        setEdgeGroup( qe, itl );
                    }
                    ia.next();
                }
            } else
            if( cutNodes.getBool(n) ) {
                // A marked node in no part connects only to ends that own a quotient node, with at
                // most one edge per target and the first G edge found as its group.
                Node    oself = (Node)info.get( n );
                ArcIterator     ia = n.edges();
                while( ia.ok() ) {
                    Edge    ie = ia.edge();
                    Node    oself2 = (Node)info.get( ie.opposite( n ) );
                    if( oself2 != null ) {
                        if( oself.edgeTo( oself2 ) == null ) {
                            Edge    qe = createEdge( oself, oself2 );
                            EdgeList        itl = new EdgeList();
                            itl.add( ie );
                            setEdgeGroup( qe, itl );
                        }
                    }
                    ia.next();
                }
            }
            // otherwise the node is in no explicit group.

            nit.next();
        }

        // A lone edge yields two leaf nodes, but when neither end is marked the loop above adds no
        // edge between them, so it is added here.
        if( (graph.nodeCount() == 2) && (graph.edgeCount() == 1) ) {
            // a second node group would not be created...
            Edge    e = graph.edges().edge();
            Node    n1 = (Node)info.get( e.source() );
            Node    n2 = (Node)info.get( e.target() );
            if( n2 != null && n1 != null && n2.edgeTo( n1 ) == null ) {
                Edge    qe = createEdge( n1, n2 );
                EdgeList        itl = new EdgeList();
                itl.add( e );
                setEdgeGroup( qe, itl );
            }
        }

        // fill the node groups of the parts
        // we support the reverse mapping from nodes->subnodes
        int[]         stamp = new int[graph.nodeCount()];
        // With t fixed at 1, the stamps persist across parts, so each node enters at most one node
        // list.
        int         t = 1;
        for( int i=0; i < parts.length; i++ ) {
            part = parts[i];
            // get associated node in quotient
            Node      n = (Node)info.get( part );
            if( n != null ) {
                NodeList        nl = (NodeList)nodeGroups.get( n );
                if( nl == null ) {
                    nl = new NodeList();
                    setNodeGroup( n, nl );
                }
                ArcIterator     it = part.edges();
                while( it.ok() ) {
                    Edge        e = it.edge();
                    Node        snx = e.source();
                    // A marked end joins only the part that propagateGroups assigned it to;
                    // unmarked ends always qualify.
                    if( (stamp[snx.index()] != t) && (!cutNodes.getBool( snx ) || groups.get( snx ) == part) ) {
                        stamp[snx.index()] = t;
                        nl.add( snx );
                    }
                    Node        snv = e.target();
                    if( (stamp[snv.index()] != t) && (!cutNodes.getBool( snv ) || groups.get( snv ) == part) ) {
                        stamp[snv.index()] = t;
                        nl.add( snv );
                    }
                    it.next();
                }
            }
        }

        graph.disposeEdgeMap( partOf );
        graph.disposeNodeMap( groups );
    }

    // part     the part to start from
    // cutNodes the node marks computed together with the parts
    // partOf   maps each edge to its part
    // visited  the parts already visited
    // groups   receives the part assigned to each marked node
    void        propagateGroups( EdgeList part,
                         NodeMap cutNodes,
                         EdgeMap partOf,
                         Hashtable visited,
                         NodeMap groups )
    {
        // visited stops revisiting parts, which keeps the recursion finite on cycles; depth can
        // grow with the number of parts. A graph without parts has no largest one to start from.
        if( part == null || visited.containsKey( part ) )
            return;
        visited.put( part, Boolean.TRUE );

        Node[]        nn = new Node[2];
        ArcIterator   it  = part.edges();
        while( it.ok() ) {
            Edge    e = it.edge();
                nn[0] = e.source(); nn[1] = e.target();
            for(int i=0;i<2;i++) {
                // Each marked node is handled once: the first part with several edges to reach it
                // claims it, while a single-edge part only passes the search on through it.
                if( cutNodes.getBool( nn[i] ) && (groups.get( nn[i]) == null) ) {
                    // node nn[i] has not been done, so do now..
                    if( part.size() > 1 )
                        groups.set( nn[i], part );
                    ArcIterator     ia = nn[i].edges();
                    while( ia.ok() ) {
                        Edge    e2 = ia.edge();
                        EdgeList        part2 = (EdgeList)partOf.get( e2 );
                        // Recurses into the part of every edge at the marked node; the current
                        // part is turned back at once by visited. For example, from the largest
                        // part P, the search goes through marked node m into part Q, whose
                        // unclaimed marked ends Q then claims.
                        propagateGroups( part2, cutNodes, partOf, visited, groups );
                        ia.next();
                    }
                }
            }
            it.next();
        }
    }


    /**
     * Prints, through DebugLog, each quotient node with its subnodes and then each quotient edge
     * with its subedges; every quotient node and edge needs a group set, or the get calls here
     * return null.
     */
    void dump() {
        NodeIterator  nit = nodes();
        while( nit.ok() ) {
            Node n = nit.node();
            DebugLog.print( "node " + n + " subnodes-> " );
            NodeIterator     it = getNodeGroup( n ).nodes();
            while( it.ok() ) {
                DebugLog.print( " " + it.node() );
                it.next();
            }
            DebugLog.println( "" );

                nit.next();
        }
        ArcIterator     eit = edges();
        while( eit.ok() ) {
            Edge    e = eit.edge();
            DebugLog.print( "edge " + e + " subedges-> " );
            ArcIterator     ia =getEdgeGroup( e ).edges();
            while( ia.ok() ) {
                DebugLog.print( " " + ia.edge() );
                ia.next();
            }
            DebugLog.println( "" );
            eit.next();
        }
    }

}
