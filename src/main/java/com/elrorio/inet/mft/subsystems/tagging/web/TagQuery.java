/*
 * Runs tag searches for one account and its groups. fetchTagNames builds a SearchRequest from the
 * current domain, the login, the groups and the query, then posts it through the request context.
 * fetchTags maps each returned name through the supplied find function and collects the results
 * into a list.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.SearchRequest;
import com.elrorio.inet.mft.subsystems.searching.SearchQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;

class TagQuery {

    /**
     * Only the login is kept from the account; the account object itself is not stored.
     */
    private final String login;
    private final Collection<Group> groups;

    TagQuery(Account account, Collection<Group> groups) {
        this.login = account.getLogin();
        this.groups = groups;
    }

    public Collection<String> fetchTagNames(SearchQuery query, RequestContext ctx) throws Exception {
        // The domain is read from the context on each call, so one instance can serve requests in
        // different domains.
        String domain = ctx.getDomainContext().getName();
        SearchRequest request = new SearchRequest(domain, login, groups, query);
        return ctx.postApplicationRequest(request).getMatches();
    }

    public Collection<VirtualFile> fetchTags(SearchQuery query, UnaryFunction<String, VirtualFile> find, RequestContext ctx) throws Exception {
        Collection<String> tagNames = fetchTagNames(query, ctx);

        CollectionAppender appender = CollectionAppender.listAppender();
        // Names pass through find as the iterator is drained by forEach into a list appender, and
        // the order of the search matches is kept.
        return Algorithms.forEach(TransformIterator.iterator(tagNames, find), appender).getCollection();

    }

}
