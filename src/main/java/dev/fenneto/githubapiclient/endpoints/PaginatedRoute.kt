package dev.fenneto.githubapiclient.endpoints

/** A Ktor `@Resource` route that takes a page number, for `paginatedResponses`. */
interface PaginatedRoute
