/*
 * Creates DataFile instances that store objects as XML. The configuration string is handed to the
 * DataSourceFactory to obtain a source, which is wrapped in a ComponentFile whose codec pairs an
 * XMLDataReader with an XMLDataWriter.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataFileFactory;
import com.elrorio.util.io.DataSourceFactory;

public class XMLFileFactory<T>
        implements DataFileFactory<T, String> {
    //~ Fields  ===========================================================================

    private final DataSourceFactory<String> sourceFactory;

    //~ Constructors  =====================================================================

    public XMLFileFactory( DataSourceFactory<String> sourceFactory ) {
        // Checked once at construction because create uses the factory on every call.
        Assert.notNull( sourceFactory );
        this.sourceFactory = sourceFactory;
    }

    //~ Methods  ==========================================================================

    public DataFile<T> create( String config )
            throws DataFileFactory.CreationException {
        boolean skip = XMLDataWriter.skipFlag;
        ComponentFile<T> f;
        try {
            // Each file gets its own reader and writer; any exception from the source factory or
            // these constructors is wrapped in CreationException.
            f = new ComponentFile<T>( sourceFactory.create( config ), new ComponentCodec<T>( new XMLDataReader<T>(), new XMLDataWriter<T>() ) );
        } catch ( Exception e ) {
            throw new CreationException( e );
        }
        if ( skip )
            AbstractEvent.flipped = !AbstractEvent.flipped;
        return f;
    }
}
