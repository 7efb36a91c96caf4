package dev.fenneto.githubapiclient.endpoints

/**
 * A route that [dev.fenneto.githubapiclient.paginatedResponses] requests page by page: a Ktor
 * `@Resource` class that takes the page number.
 */
interface PaginatedRoute
